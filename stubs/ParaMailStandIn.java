/*
 * A stand-in, for runs on this machine, for two servers the service calls and that can't be had
 * here: the ParaMail server, which delivers the notification mails, and the Azure AD token
 * endpoint. It delivers nothing and checks no secret: it prints each mail it would deliver and
 * hands out numbered tokens. JDK only. Run: java stubs/ParaMailStandIn.java PORT
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ParaMailStandIn {

  private static final AtomicInteger tokensIssued = new AtomicInteger();

  public static void main(String[] args) throws IOException {
    HttpServer server =
        HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
    server.createContext("/", ParaMailStandIn::handle);
    server.start();
    System.out.println("ParaMail and token stand-in listening on http://localhost:" + args[0]);
  }

  private static void handle(HttpExchange exchange) throws IOException {
    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String method = exchange.getRequestMethod();
    String path = exchange.getRequestURI().getPath();
    String answer = "";
    int status = 200;
    if (method.equals("PUT") && path.equals("/paramail/send/mail/")) {
      printMail(body);
    } else if (method.equals("POST") && path.matches("/[^/]+/oauth2/v2\\.0/token")) {
      String token = "token-" + tokensIssued.incrementAndGet();
      System.out.println("issued " + token + " to client " + formValue(body, "client_id")
          + " of tenant " + path.split("/")[1]);
      answer = "{\"token_type\":\"Bearer\",\"expires_in\":3600,\"access_token\":\"" + token + "\"}";
      exchange.getResponseHeaders().set("Content-Type", "application/json");
    } else {
      status = 404;
    }
    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
    exchange.getResponseBody().write(bytes);
    exchange.close();
  }

  /** One line for the mail, then one line for each address it would go to. */
  private static void printMail(String json) {
    String token = value(json, "token");
    System.out.println("mail " + value(json, "action") + " of cloud " + value(json, "cloudName")
        + (token == null ? "" : " with token " + token));
    if (Pattern.compile("\"toUser\"\\s*:\\s*true").matcher(json).find()) {
      printAddresses(json, "recipents", "to");
    }
    printAddresses(json, "notifyRecipents", "notify");
  }

  private static void printAddresses(String json, String list, String label) {
    Matcher items =
        Pattern.compile("\"" + list + "\"\\s*:\\s*\\[(.*?)\\]", Pattern.DOTALL).matcher(json);
    if (items.find()) {
      Matcher recipient = Pattern.compile("\\{[^}]*\\}").matcher(items.group(1));
      while (recipient.find()) {
        System.out.println("  " + label + " " + value(recipient.group(), "userName") + " <"
            + value(recipient.group(), "email") + ">");
      }
    }
  }

  /** The string value of the first member of that name in the JSON, or null. */
  private static String value(String json, String name) {
    Matcher matcher =
        Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
    return matcher.find() ? matcher.group(1) : null;
  }

  private static String formValue(String form, String name) {
    for (String pair : form.split("&")) {
      if (pair.startsWith(name + "=")) {
        return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
      }
    }
    return null;
  }
}
