/*
 * Starts a Spring Boot app with SQL plus enabled, defaulting to an in-memory H2 database in MySQL
 * mode and running a schema script at startup. A command-line runner then inserts three articles,
 * reads them back with a lambda query and by id, updates the first one and prints each step. The
 * MetaHandler bean supplies the value written to updateBy on updates.
 */
package com.zenletor.example;

import com.zenletor.annotion.EnableSqlPlus;
import com.zenletor.annotion.ParseField;
import com.zenletor.annotion.ParseId;
import com.zenletor.annotion.ParseLogic;
import com.zenletor.annotion.ParseTableName;
import com.zenletor.enums.FieldFill;
import com.zenletor.enums.IdType;
import com.zenletor.handler.MetaHandler;
import com.zenletor.helper.SqlHelper;

import java.util.List;
import java.util.Map;

import lombok.Data;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * 示例：启动时插入几条记录，按ID及lambda查询读回，按ID修改一条，并打印结果
 * <p>
 * 默认使用H2（MySQL模式），可用 -Dspring.datasource.* 指向MySQL或MariaDB
 */
@SpringBootApplication
@EnableSqlPlus
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication application = new SpringApplication(ExampleApplication.class);
        // Default properties have the lowest precedence, so -D flags or application properties
        // override them; mode "always" also runs the schema script against a non-embedded
        // database.
        application.setDefaultProperties(Map.of(
                "spring.datasource.url", "jdbc:h2:mem:example;MODE=MySQL;DATABASE_TO_LOWER=TRUE",
                "spring.sql.init.mode", "always",
                "spring.sql.init.schema-locations", "classpath:example-schema.sql"));
        // run returns the context only after the runners finish, and closing it ends the app
        // instead of leaving it running.
        application.run(args).close();
    }

    @Data
    @ParseTableName("article")
    public static class Article {
        @ParseId(type = IdType.AUTO)
        private Long id;
        private String title;
        private Integer readCount;
        /**
         * A stored deleted value of 1 marks the row as logically deleted; 0 means live.
         */
        @ParseLogic(noDelVal = "0", delVal = "1")
        private Integer deleted;
        /**
         * Only written on updates, with the value set in updateHandler below.
         */
        @ParseField(fill = FieldFill.UPDATE)
        private String updateBy;
    }

    /**
     * 修改时自动填充 updateBy
     */
    @Bean
    MetaHandler metaHandler() {
        return new MetaHandler() {
            @Override
            public void startHandler() {
            }

            @Override
            public void updateHandler() {
                // Every update through SqlHelper puts "example" into updateBy.
                setUpdateHandler("updateBy", String.class, "example");
            }
        };
    }

    @Bean
    CommandLineRunner run(SqlHelper sqlHelper) {
        return args -> {
            for (String title : List.of("Spring", "JSqlParser", "H2")) {
                Article article = new Article();
                article.setTitle(title);
                // Gives distinct counts, e.g. "Spring" gives 6 and "H2" gives 2.
                article.setReadCount(title.length());
                sqlHelper.insert(Article.class, article);
            }
            List<Article> articles = sqlHelper.lambdaQuery(Article.class).orderByAsc(Article::getId).list();
            articles.forEach(article -> System.out.println("lambdaQuery: " + article));
            // After orderByAsc the first element has the lowest id; this throws if the query
            // returned no rows.
            Article article = sqlHelper.getById(Article.class, articles.get(0).getId());
            System.out.println("getById: " + article);
            article.setTitle("Spring Boot");
            System.out.println("updateById: " + sqlHelper.updateById(Article.class, article));
            System.out.println("getById: " + sqlHelper.getById(Article.class, article.getId()));
        };
    }
}
