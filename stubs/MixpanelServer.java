import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Stand-in for Mixpanel's ingestion server: prints each message it is sent and accepts it.
 */
public class MixpanelServer
{
    /**
     * Serves on 127.0.0.1 at the port given, 8088 by default.
     */
    public static void main(String[] args) throws IOException
    {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8088;
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange ->
        {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String field : body.split("&"))
            {
                if (field.startsWith("data="))
                {
                    byte[] data = Base64.getDecoder()
                        .decode(URLDecoder.decode(field.substring(5), StandardCharsets.UTF_8));
                    System.out.println(exchange.getRequestURI().getPath() + " "
                        + new String(data, StandardCharsets.UTF_8));
                }
            }
            // Every request gets 200 and body 1 here, whatever it holds, unlike Mixpanel, which
            // can reject invalid data.
            exchange.sendResponseHeaders(200, 1);
            exchange.getResponseBody().write('1');
            exchange.close();
        });
        server.start();
    }
}
