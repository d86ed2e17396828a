// Stand-in for a network receipt printer that can't be had: a TCP server that takes ESC/POS jobs like a printer's
// raw port and records them (EscPosDevice). start(0) picks a free port; the app reaches it as "127.0.0.1:port".
package com.ixdavel.mobile.stub.printers;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class NetworkPrinterStub {
    private final ServerSocket server;

    private NetworkPrinterStub(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "network-printer-stub");
        thread.setDaemon(true);
        thread.start();
    }

    public static NetworkPrinterStub start(int port) throws IOException { return new NetworkPrinterStub(port); }

    public int port() { return server.getLocalPort(); }

    public void stop() throws IOException { server.close(); }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                new EscPosDevice("network").print(socket.getInputStream());
            } catch (IOException e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }
}
