package com.zallavia.mail.config;

import javax.sql.DataSource;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.PropertySource;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.DriverManagerDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * The Spring configuration of the service. Settings come from application.properties, and a
 * system property of the same name overrides each.
 */
@Configuration
@ComponentScan("com.zallavia")
@PropertySource("classpath:application.properties")
public class AppConfig {

  /** The database named by jdbc.url, jdbc.user and jdbc.password, with the schema run on it. */
  @Bean
  public DataSource dataSource(Environment environment) {
    DataSource dataSource = new DriverManagerDataSource(
        environment.getRequiredProperty("jdbc.url"), environment.getProperty("jdbc.user"),
        environment.getProperty("jdbc.password"));
    new ResourceDatabasePopulator(new ClassPathResource("schema.sql")).execute(dataSource);
    return dataSource;
  }

  @Bean
  public JdbcTemplate jdbcTemplate(DataSource dataSource) {
    return new JdbcTemplate(dataSource);
  }
}
