/*
 * Integration tests of SqlHelper, its lambda query and update chains, JdbcUtil and ListUtil
 * against an in-memory H2 database in MySQL mode. The nested entities cover auto, assigned and
 * UUID ids, column overrides, logic delete, fill and insert strategies, and three of them map to
 * the same book table. Before each test the tables are emptied and reseeded with five users, one
 * of them logically deleted, and one member. The MetaHandler bean fills createBy on insert and
 * updateBy on update, and results are checked through raw JdbcTemplate queries.
 */
package com.zenletor.helper;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zenletor.annotion.EnableSqlPlus;
import com.zenletor.annotion.ParseField;
import com.zenletor.annotion.ParseId;
import com.zenletor.annotion.ParseLogic;
import com.zenletor.annotion.ParseTableName;
import com.zenletor.enums.FieldFill;
import com.zenletor.enums.FieldStrategy;
import com.zenletor.enums.IdType;
import com.zenletor.enums.SqlLike;
import com.zenletor.handler.MetaHandler;
import com.zenletor.utils.JdbcUtil;
import com.zenletor.utils.ListUtil;

import jakarta.annotation.Resource;

import java.util.List;
import java.util.Map;

import lombok.Data;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest(classes = SqlHelperTest.App.class,
        properties = "spring.datasource.url=jdbc:h2:mem:helper;MODE=MySQL;DATABASE_TO_LOWER=TRUE")
class SqlHelperTest {

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableSqlPlus
    static class App {
        @Bean
        MetaHandler metaHandler() {
            // startHandler registers the insert fill and updateHandler the update fill; the tests
            // expect "creator" and "updater" in those columns.
            return new MetaHandler() {
                @Override
                public void startHandler() {
                    setInsertHandler("createBy", String.class, "creator");
                }

                @Override
                public void updateHandler() {
                    setUpdateHandler("updateBy", String.class, "updater");
                }
            };
        }
    }

    @Data
    @ParseTableName("t_user")
    public static class User {
        @ParseId(type = IdType.AUTO)
        private Long id;
        private String userName;
        private Integer age;
        @ParseLogic(noDelVal = "0", delVal = "1")
        private Integer deleted;
        @ParseField(fill = FieldFill.INSERT)
        private String createBy;
        /**
         * Names the column explicitly, which here equals the snake-case form of the field name.
         */
        @ParseField(value = "update_by", fill = FieldFill.UPDATE)
        private String updateBy;
        /**
         * The test expects note to stay null after insert even when the object carries a value.
         */
        @ParseField(insertStrategy = FieldStrategy.NEVER)
        private String note;
        /**
         * Not a column, so setting it must not break the insert.
         */
        @ParseField(exist = false)
        private String remark;
    }

    @Data
    @ParseTableName("member")
    public static class Member {
        /**
         * Id column is uid and name maps to uname, so neither follows the snake-case rule.
         */
        @ParseId("uid")
        private Long id;
        @ParseField("uname")
        private String name;
        private Integer age;
    }

    @Data
    @ParseTableName("book")
    public static class Book {
        /**
         * The test expects a generated id above Integer.MAX_VALUE when none is set.
         */
        @ParseId(type = IdType.ASSIGN_ID)
        private Long id;
        private String title;
    }

    @Data
    @ParseTableName("book")
    public static class UuidBook {
        /**
         * ASSIGN_UUID on a Long id; the insert test expects this to throw "id类型不是String".
         */
        @ParseId(type = IdType.ASSIGN_UUID)
        private Long id;
        private String title;
    }

    /**
     * No id field at all; used to check that insertOrUpdate falls back to an insert.
     */
    @Data
    @ParseTableName("book")
    public static class Title {
        private String title;
    }

    @Resource
    private SqlHelper sqlHelper;

    @Resource
    private JdbcTemplate jdbcTemplate;

    @BeforeEach
    void setUp() {
        // Clears every table so each test starts from the same rows.
        jdbcTemplate.batchUpdate("DELETE FROM t_user", "DELETE FROM member", "DELETE FROM book");
        String sql = "INSERT INTO t_user (id, user_name, age, deleted) VALUES (?, ?, ?, ?)";
        jdbcTemplate.update(sql, 101, "ann", 30, 0);
        jdbcTemplate.update(sql, 102, "bob", 3, 0);
        jdbcTemplate.update(sql, 103, "cat", 9, 0);
        // The apostrophe checks that values with quotes are handled in like and insert.
        jdbcTemplate.update(sql, 104, "ann o'neil", 40, 0);
        // Logically deleted: SqlHelper reads should skip it, raw SQL still sees it.
        jdbcTemplate.update(sql, 105, "gone", 9, 1);
        jdbcTemplate.update("INSERT INTO member (uid, uname, age) VALUES (?, ?, ?)", 1, "x", 20);
    }

    private List<String> names(List<User> users) {
        return users.stream().map(User::getUserName).toList();
    }

    private Map<String, Object> row(String sql, Object... args) {
        return jdbcTemplate.queryForMap(sql, args);
    }

    @Test
    void insertWritesFieldsAndIds() {
        User user = new User();
        // The apostrophe checks quoting on insert.
        user.setUserName("it's");
        user.setAge(40);
        user.setNote("never");
        user.setRemark("not a column");
        assertTrue(sqlHelper.insert(User.class, user));
        Map<String, Object> row = row("SELECT * FROM t_user WHERE user_name = ?", "it's");
        assertEquals(40, row.get("age"));
        // deleted was never set, yet the row holds 0, the not-deleted value from @ParseLogic.
        assertEquals(0, row.get("deleted"));
        assertEquals("creator", row.get("create_by"));
        assertNull(row.get("note"));

        Member member = new Member();
        member.setId(2L);
        member.setName("y");
        // Inserts through the update chain, writing name into uname.
        assertTrue(sqlHelper.lambdaUpdate(Member.class).insert(member));
        assertEquals("y", row("SELECT uname FROM member WHERE uid = ?", 2).get("uname"));

        Book book = new Book();
        book.setTitle("t1");
        assertTrue(sqlHelper.insert(Book.class, book));
        assertTrue((Long) row("SELECT id FROM book WHERE title = ?", "t1").get("id") > Integer.MAX_VALUE);

        UuidBook uuidBook = new UuidBook();
        RuntimeException e = assertThrows(RuntimeException.class, () -> sqlHelper.insert(UuidBook.class, uuidBook));
        assertEquals("id类型不是String", e.getMessage());
    }

    @Test
    void getByIdReadsColumnsAndSkipsDeleted() {
        User user = sqlHelper.getById(User.class, 101L);
        assertEquals("ann", user.getUserName());
        assertEquals(30, user.getAge());
        // A logically deleted row reads as null, not as an error.
        assertNull(sqlHelper.getById(User.class, 105L));

        Member member = sqlHelper.getById(Member.class, 1L);
        assertEquals(1L, member.getId());
        assertEquals("x", member.getName());
        assertEquals(20, member.getAge());
    }

    @Test
    void listByIds() {
        // Id 105 is deleted and yields nothing, without an error.
        assertEquals(List.of("ann", "bob"), names(sqlHelper.listByIds(User.class, List.of(101L, 102L, 105L))));
        assertEquals(List.of("cat"), names(sqlHelper.listByIds(User.class, 103L)));
        // An empty id list is rejected rather than matching nothing.
        RuntimeException e = assertThrows(RuntimeException.class, () -> sqlHelper.listByIds(User.class));
        assertEquals("id不能为空", e.getMessage());
    }

    @Test
    void updateByIdSetsColumnsAndFill() {
        User user = new User();
        user.setId(101L);
        user.setUserName("anna");
        assertTrue(sqlHelper.updateById(User.class, user));
        user = sqlHelper.getById(User.class, 101L);
        assertEquals("anna", user.getUserName());
        // Only userName was set, but the update fill also wrote updateBy.
        assertEquals("updater", user.getUpdateBy());

        Member member = new Member();
        member.setId(1L);
        member.setName("z");
        assertTrue(sqlHelper.updateById(Member.class, member));
        assertEquals("z", sqlHelper.getById(Member.class, 1L).getName());

        User noId = new User();
        noId.setUserName("007");
        // Without an id the update is rejected; once 102 is set the same object updates that row.
        RuntimeException e = assertThrows(RuntimeException.class, () -> sqlHelper.updateById(User.class, noId));
        assertEquals("id不能为空", e.getMessage());
        noId.setId(102L);
        assertTrue(sqlHelper.updateById(User.class, noId));
        assertEquals(List.of("anna", "007"), names(sqlHelper.listByIds(User.class, 101L, 102L)));
    }

    @Test
    void insertOrUpdate() {
        Member member = new Member();
        member.setId(1L);
        member.setAge(21);
        // Member 1 exists, so this updates it; with id 3 the second call inserts a new row, giving
        // ages 21 and 21.
        assertTrue(sqlHelper.insertOrUpdate(Member.class, member));
        member.setId(3L);
        assertTrue(sqlHelper.insertOrUpdate(Member.class, member));
        assertEquals(List.of(21, 21), jdbcTemplate.queryForList("SELECT age FROM member ORDER BY uid", Integer.class));

        User user = new User();
        user.setUserName("new");
        assertTrue(sqlHelper.insertOrUpdate(User.class, user));
        // Six rows: the five seeded, the deleted one included, plus the new user inserted because
        // it has no id.
        assertEquals(6, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM t_user", Integer.class));

        Title title = new Title();
        title.setTitle("t2");
        assertTrue(sqlHelper.insertOrUpdate(Title.class, title));
        // Book was emptied in setUp, so the single row is the one just inserted.
        assertEquals("t2", row("SELECT title FROM book").get("title"));
    }

    @Test
    void queryChain() {
        assertEquals(List.of("ann", "ann o'neil"),
                names(sqlHelper.lambdaQuery(User.class).like(User::getUserName, "ann").orderByAsc(User::getId).list()));
        assertEquals(List.of("ann o'neil"),
                names(sqlHelper.lambdaQuery(User.class).like(true, User::getUserName, "o'n").list()));
        assertEquals(List.of("ann"),
                names(sqlHelper.lambdaQuery(User.class).like(true, User::getUserName, "nn", SqlLike.LEFT).list()));
        assertEquals(List.of("bob"),
                names(sqlHelper.lambdaQuery(User.class).like(true, User::getUserName, "b", SqlLike.RIGHT).list()));
        // Ages 3 and 9 match bob, cat and the deleted gone; with gone excluded and names
        // descending the result is cat, bob.
        assertEquals(List.of("cat", "bob"), names(sqlHelper.lambdaQuery(User.class)
                .in(User::getAge, 3, 9).orderByDesc(User::getUserName).list()));
        // A column may also be named by its property name as a string.
        assertEquals(List.of("bob"), names(sqlHelper.lambdaQuery(User.class).in("userName", List.of("bob")).list()));
        assertEquals("bob", sqlHelper.lambdaQuery(User.class)
                .eq(false, User::getAge, 30).eq(User::getUserName, "bob").one().getUserName());
    }

    @Test
    void andOrGroupInChainOrder() {
        // Conditions join in chain order, (age 3 or age 9) and age 100, so nothing matches; SQL
        // precedence would have returned bob.
        assertEquals(List.of(), sqlHelper.lambdaQuery(User.class)
                .eq(User::getAge, 3).or().eq(User::getAge, 9).and().eq(User::getAge, 100).list());
    }

    @Test
    void handWrittenSql() {
        assertEquals("ann", sqlHelper.lambdaQuery(User.class)
                .get("SELECT user_name FROM t_user WHERE id = (SELECT MIN(id) FROM t_user)").getUserName());
        // The deleted row "gone" appears, again showing no filter on hand-written SQL.
        assertEquals(List.of("ann", "bob", "cat", "ann o'neil", "gone"), names(sqlHelper.lambdaQuery(User.class)
                .list("SELECT user_name FROM t_user ORDER BY id")));
        assertTrue(sqlHelper.lambdaUpdate(User.class).update("UPDATE t_user SET note = user_name"));
        // Both a blank string and a malformed statement are rejected with the same message.
        for (String sql : new String[]{" ", "SELEC x"}) {
            RuntimeException e = assertThrows(RuntimeException.class, () -> sqlHelper.lambdaQuery(User.class).get(sql));
            assertEquals("sql语句不合法", e.getMessage());
        }
    }

    @Test
    void updateChain() {
        assertTrue(sqlHelper.lambdaUpdate(User.class).set(User::getAge, 7).eq(User::getAge, 9).update());
        // Age 9 rows were 103 and 105; only 103 became 7, since the deleted 105 is excluded from
        // the update.
        assertEquals(List.of(7, 9), jdbcTemplate.queryForList("SELECT age FROM t_user WHERE id IN (?, ?) ORDER BY id", Integer.class, 103, 105));
        // set with null still writes NULL to the column.
        assertTrue(sqlHelper.lambdaUpdate(User.class).set(User::getUserName, null).eq(User::getId, 101L).update());
        assertNull(row("SELECT user_name FROM t_user WHERE id = ?", 101).get("user_name"));
        // A chain with conditions but no set call is rejected.
        RuntimeException e = assertThrows(RuntimeException.class,
                () -> sqlHelper.lambdaUpdate(User.class).eq(User::getAge, 9).update());
        assertEquals("无更新内容", e.getMessage());
    }

    @Test
    void listUtilCutsInOrder() {
        // Chunks of two keep the input order; the last chunk holds the single remainder.
        assertEquals(List.of(List.of(1, 2), List.of(3, 4), List.of(5)), ListUtil.poList(List.of(1, 2, 3, 4, 5), 2));
    }

    @Test
    void batchUpdate() {
        assertTrue(JdbcUtil.batchUpdate(jdbcTemplate, "UPDATE t_user SET note = user_name", "DELETE FROM member"));
        assertEquals("ann", row("SELECT note FROM t_user WHERE id = ?", 101).get("note"));
        assertEquals(0, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM member", Integer.class));
        // An empty batch and a batch holding one invalid statement are both rejected.
        for (String[] sqls : new String[][]{{}, {"DELETE FROM t_user", "DELET member"}}) {
            RuntimeException e = assertThrows(RuntimeException.class, () -> JdbcUtil.batchUpdate(jdbcTemplate, sqls));
            assertEquals("sql语句不合法", e.getMessage());
        }
        // Still five users, so the valid DELETE in the rejected batch did not take effect.
        assertEquals(5, jdbcTemplate.queryForObject("SELECT COUNT(*) FROM t_user", Integer.class));
    }
}
