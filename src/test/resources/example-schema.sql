DROP TABLE IF EXISTS article;
CREATE TABLE article (id BIGINT AUTO_INCREMENT PRIMARY KEY, title VARCHAR(64), read_count INT, deleted INT,
                      update_by VARCHAR(64));
