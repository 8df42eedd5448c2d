package com.zallavia.mail.example;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallavia.mail.config.AppConfig;
import com.zallavia.mail.service.CloudMailService;
import com.zallavia.paracloud.element.EmailProps;
import com.zallavia.pcbd.domain.Cloud;

import java.io.File;
import java.io.IOException;

import javax.sql.DataSource;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.io.FileSystemResource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * The README's example, standing in for the rest of the back end that calls the service. Its
 * arguments: an SQL data file, run on the service's database, a cloud as JSON, then one or more
 * mails as JSON, each sent in turn for that cloud.
 */
public class MailExample {

  public static void main(String[] args) throws IOException {
    ObjectMapper objectMapper = new ObjectMapper();
    try (AnnotationConfigApplicationContext context =
        new AnnotationConfigApplicationContext(AppConfig.class)) {
      new ResourceDatabasePopulator(new FileSystemResource(args[0]))
          .execute(context.getBean(DataSource.class));
      Cloud cloud = objectMapper.readValue(new File(args[1]), Cloud.class);
      for (int i = 2; i < args.length; i++) {
        EmailProps emailProps = objectMapper.readValue(new File(args[i]), EmailProps.class);
        context.getBean(CloudMailService.class).sendMail(cloud, emailProps);
      }
    }
  }
}
