// Stand-in for the monitoring center (the server at mcServer), not its code: it prints each push that AppAgent.sendMCDatas posts.
package com.obmerex.mandc.center;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;

/** Usage: java -cp target/classes com.obmerex.mandc.center.MonitoringCenter PORT */
public class MonitoringCenter {
    private static final String[] FIELDS = {"tranType", "functionId", "doFlag", "mgId", "mlId", "serverId", "appId",
            "userId", "objectType", "objectName", "MCType", "time"};

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            StringBuilder block = new StringBuilder("== push from ").append(exchange.getRemoteAddress()).append('\n');
            try (ObjectInputStream in = new ObjectInputStream(exchange.getRequestBody())) {
                for (String field : FIELDS) {
                    block.append(field).append(": ").append(in.readObject()).append('\n');
                }
                int count = Integer.parseInt((String) in.readObject());
                block.append("count: ").append(count).append('\n');
                for (int i = 0; i < count; i++) {
                    block.append("  ").append(in.readObject()).append(". ").append(in.readObject()).append('\n');
                }
                exchange.sendResponseHeaders(200, -1);
            } catch (ClassNotFoundException | RuntimeException e) {
                block.append("unreadable push: ").append(e).append('\n');
                exchange.sendResponseHeaders(400, -1);
            }
            System.out.print(block);
            System.out.flush();
            exchange.close();
        });
        server.start();
        System.out.println("Monitoring center stand-in listening on http://127.0.0.1:" + port + "/");
    }
}
