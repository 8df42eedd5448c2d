/*
 * Runs sendMail end to end in the project's Spring context, with mail-data.sql loaded before each
 * test. One local HTTP listener plays both ParaMail and the Azure AD token endpoint and records
 * what arrives. The static setup points cloud 7, cloud 8 and azure.authority at that listener
 * through system properties. CloudConfigRegistry and AzureTokenGenerator read these properties at
 * each call, so they take effect for every mail. Each test builds a Cloud and an EmailProps with
 * the helpers and sends them through send. It then compares recipient names sorted, so the order
 * in which they were added doesn't matter.
 */
package com.zallavia.mail.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.zallavia.mail.config.AppConfig;
import com.zallavia.mail.service.CloudMailService;
import com.zallavia.paracloud.element.EmailProps;
import com.zallavia.paracloud.element.EmailRecipent;
import com.zallavia.pcbd.domain.Cloud;
import com.zallavia.pcbd.domain.CloudCustomisableDetails;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.context.jdbc.Sql;
import org.springframework.test.context.junit.jupiter.SpringJUnitConfig;

/**
 * sendMail through the project's own Spring context on its H2 database, each mail ending at a
 * listener that stands for ParaMail and the Azure AD token endpoint.
 */
@SpringJUnitConfig(AppConfig.class)
@Sql("/mail-data.sql")
class CloudMailServiceImplTest {

  /**
   * Bodies of the PUTs ParaMail would receive; copy-on-write because the listener's thread adds
   * while the test thread reads.
   */
  private static final List<String> mails = new CopyOnWriteArrayList<>();
  /**
   * Form bodies of token requests, never cleared; their count also numbers the tokens handed out,
   * so the assertion of one request holds only while no other test asks for a token.
   */
  private static final List<String> tokenRequests = new CopyOnWriteArrayList<>();
  private static HttpServer listener;

  @Autowired
  private CloudMailService cloudMailService;

  /** Cloud 7 reaches it over https made http; cloud 8 over http, with tokens. */
  @BeforeAll
  static void startListener() throws IOException {
    // Port 0 lets the system pick a free port, read back below to build the addresses.
    listener = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
    listener.createContext("/", exchange -> {
      String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
      String request = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
      byte[] answer = new byte[0];
      // Only a PUT to /paramail/send/mail/ with a JSON content type counts as a mail; a mail sent
      // any other way leaves mails empty, and send's size check fails.
      if (request.equals("PUT /paramail/send/mail/")
          && String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"))
              .startsWith("application/json")) {
        mails.add(body);
      } else if (request.equals("POST /tenant-8/oauth2/v2.0/token")) {
        tokenRequests.add(body);
        // The first request is answered with token-1 and the second with token-2, each valid 3600
        // seconds, so a second request would show as token-2 in the mail.
        answer = ("{\"access_token\":\"token-" + tokenRequests.size() + "\",\"expires_in\":3600}")
            .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
      }
      // A length of -1 tells HttpServer there is no body; writing the empty array then adds
      // nothing.
      exchange.sendResponseHeaders(200, answer.length == 0 ? -1 : answer.length);
      exchange.getResponseBody().write(answer);
      exchange.close();
    });
    listener.start();
    String address = "localhost:" + listener.getAddress().getPort();
    // With https set and http.enabled true, the test expects the mail still to reach this
    // plain-http listener.
    System.setProperty("cloud.7.paracloud.url", "https://" + address);
    System.setProperty("cloud.7.http.enabled", "true");
    System.setProperty("cloud.8.paracloud.url", "http://" + address);
    // Cloud 8 is reached over http directly and asks for a token with each mail.
    System.setProperty("cloud.8.validate.auth.token", "true");
    // Token requests go to this listener instead of Microsoft's login host.
    System.setProperty("azure.authority", "http://" + address);
  }

  @AfterAll
  static void stopListener() {
    listener.stop(0);
  }

  /**
   * Builds a cloud named cloud-ID; each extra string becomes one customisable detail, such as a
   * licence name.
   */
  private static Cloud cloud(int cloudId, String... details) {
    Cloud cloud = new Cloud();
    cloud.setCloudId(cloudId);
    cloud.setCloudName("cloud-" + cloudId);
    for (String name : details) {
      CloudCustomisableDetails detail = new CloudCustomisableDetails();
      detail.setName(name);
      cloud.getCloudCustomisableDetails().add(detail);
    }
    return cloud;
  }

  private static EmailProps mail(String action, String actionOn, String... recipients) {
    EmailProps mail = new EmailProps();
    mail.setAction(action);
    mail.setActionOn(actionOn);
    mail.setRecipents(Arrays.stream(recipients).map(userName -> {
      EmailRecipent recipent = new EmailRecipent();
      recipent.setUserName(userName);
      recipent.setEmail(userName + "@t.example");
      return recipent;
    }).toList());
    return mail;
  }

  /** Sends the mail and gives it as ParaMail received it. */
  private EmailProps send(Cloud cloud, EmailProps mail) throws IOException {
    // Cleared first so the check below sees only this call's mail.
    mails.clear();
    cloudMailService.sendMail(cloud, mail);
    // Exactly one PUT per sendMail is expected, even when no recipient is left.
    assertEquals(1, mails.size());
    return new ObjectMapper().readValue(mails.get(0), EmailProps.class);
  }

  private static List<String> names(List<EmailRecipent> recipents) {
    // Null stays null so tests can tell a missing list from an empty one.
    return recipents == null ? null
        : recipents.stream().map(EmailRecipent::getUserName).sorted().toList();
  }

  /** The union of the merged policies, with inactive users left out and an admin counted once. */
  @Test
  void actorsUserEventFollowsTheMergedPolicies() throws IOException {
    EmailProps sent = send(cloud(7), mail("user-blocked", "ann", "ann"));
    assertTrue(sent.isToUser());
    assertEquals(List.of("ann"), names(sent.getRecipents()));
    assertEquals(List.of("adam", "custadmin", "rob", "rose"), names(sent.getNotifyRecipents()));
  }

  /** On an Exchange device and on a Gmail device. */
  @Test
  void actorsEventOnDeviceFollowsThatDevicesPolicyAlone() throws IOException {
    // Both expect the user dropped from recipients and rose alone notified.
    for (String deviceUUID : List.of("dev-exo", "dev-gm")) {
      EmailProps mail = mail("restore-completed", "ann", "ann");
      mail.setDeviceUUID(deviceUUID);
      EmailProps sent = send(cloud(7), mail);
      assertEquals(List.of(), names(sent.getRecipents()));
      assertEquals(List.of("rose"), names(sent.getNotifyRecipents()));
    }
  }

  /**
   * The OneDrive policy counts for a OneDrive device, the backup policy doesn't; the sync
   * policy counts with no name check, though sync is disabled.
   */
  @Test
  void actorsDeviceEventCountsPoliciesByDeviceNameSuffix() throws IOException {
    EmailProps mail = mail("device-deleted", "ann", "ann");
    // The -OneDrive suffix picks the owner's OneDrive policy.
    mail.setDeviceName("laptop-OneDrive");
    EmailProps sent = send(cloud(7), mail);
    assertTrue(sent.isToUser());
    assertEquals(List.of("ann"), names(sent.getRecipents()));
    assertEquals(List.of("adam", "custadmin"), names(sent.getNotifyRecipents()));
  }

  /** The device's Gmail policy, or else the recipient's sync policy. */
  @Test
  void mailToNamedRecipientFollowsTheDeviceOrRecipientsPolicy() throws IOException {
    // With no actionOn, the recipient ann and the device decide which policy applies.
    EmailProps mail = mail("restore-completed", null, "ann");
    mail.setDeviceUUID("dev-gm");
    assertEquals(List.of("rose"), names(send(cloud(7), mail).getNotifyRecipents()));

    EmailProps sent = send(cloud(7), mail("first-backup-completed", null, "sue"));
    assertTrue(sent.isToUser());
    assertEquals(List.of("sue"), names(sent.getRecipents()));
    assertEquals(List.of("adam", "custadmin"), names(sent.getNotifyRecipents()));
  }

  /** Put as JSON over http, though the setting says https, with the cloud's name. */
  @Test
  void mailWithNeitherActorNorRecipientGoesToTheUser() throws IOException {
    EmailProps sent = send(cloud(7), mail("restore-completed", null));
    assertTrue(sent.isToUser());
    assertEquals("cloud-7", sent.getCloudName());
    // Cloud 7 doesn't set validate.auth.token, so it defaults to false and no token is attached.
    assertNull(sent.getToken());
  }

  @Test
  void tokenIsAttachedAndReusedWhileValid() throws IOException {
    // The second mail gets token-1 again and only one request is recorded, so the cached token was
    // reused within its 3600 seconds.
    assertEquals("token-1", send(cloud(8), mail("restore-completed", null)).getToken());
    assertEquals("token-1", send(cloud(8), mail("restore-completed", null)).getToken());
    assertEquals(1, tokenRequests.size());
    // The form arrives URL-encoded in the order its fields were added, with the client id and
    // secret from cloud 8's stored gateway properties.
    assertEquals(List.of("grant_type=client_credentials", "client_id=client-8",
        "client_secret=secret-8", "scope=api%3A%2F%2Fmail%2F.default"),
        List.of(tokenRequests.get(0).split("&")));
  }

  @Test
  void smbLicenceSendsCustadminsMailToTheProvisioningAddress() throws IOException {
    // The smb license enabled detail swaps custadmin's address for the cloud's provisioning
    // address.
    EmailProps sent = send(cloud(7, "smb license enabled"), mail("user-blocked", "ann", "ann"));
    EmailRecipent custadmin = sent.getNotifyRecipents().stream()
        .filter(recipent -> recipent.getUserName().equals("custadmin")).findFirst().get();
    assertEquals("provisioning@t.example", custadmin.getEmail());
  }

  @Test
  void actionsMapToTheirTemplateKeys() throws IOException {
    // Each action is checked against what its template key in max's policy yields; quota-changed
    // leaves notifyRecipents null, not empty.
    EmailProps mail = mail("auto-device-blocked", "max", "max");
    mail.setDeviceName("laptop");
    EmailProps sent = send(cloud(7), mail);
    assertEquals(List.of(), names(sent.getRecipents()));
    assertEquals(List.of("adam", "custadmin"), names(sent.getNotifyRecipents()));

    sent = send(cloud(7), mail("auto-site-deleted", "max", "max"));
    assertEquals(List.of("adam", "custadmin"), names(sent.getNotifyRecipents()));

    sent = send(cloud(7), mail("new-user-first-time-password-set", "max", "max"));
    assertTrue(sent.isToUser());
    assertEquals(List.of("max"), names(sent.getRecipents()));
    assertEquals(List.of("adam", "custadmin"), names(sent.getNotifyRecipents()));

    sent = send(cloud(7), mail("quota-changed", "max", "max"));
    assertTrue(sent.isToUser());
    assertEquals(List.of("max"), names(sent.getRecipents()));
    assertNull(sent.getNotifyRecipents());
  }

  @Test
  void passwordResetAndWeeklyReportOverrideThePolicy() throws IOException {
    // password-reset goes to the user alone and notifies no one, while backup-status goes only to
    // admins, whatever max's policy says.
    EmailProps sent = send(cloud(7), mail("password-reset", "max", "max"));
    assertTrue(sent.isToUser());
    assertEquals(List.of("max"), names(sent.getRecipents()));
    assertEquals(List.of(), names(sent.getNotifyRecipents()));

    sent = send(cloud(7), mail("backup-status", "max", "max"));
    assertFalse(sent.isToUser());
    assertEquals(List.of(), names(sent.getRecipents()));
    assertEquals(List.of("adam", "custadmin"), names(sent.getNotifyRecipents()));
  }

  @Test
  void mailAboutUnknownUserIsSentAsItCame() throws IOException {
    // For a user missing from the test data, the mail goes out as built: toUser false and
    // notifyRecipents null.
    EmailProps sent = send(cloud(7), mail("user-blocked", "nobody", "nobody"));
    assertFalse(sent.isToUser());
    assertEquals(List.of("nobody"), names(sent.getRecipents()));
    assertNull(sent.getNotifyRecipents());
  }
}
