// Part of the stand-in TCP servers (KeyServer, CrlServer): listens on 127.0.0.1 and serves each
// connection in a thread of its own.
package standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

abstract class LoopbackServer {

    private final ServerSocket serverSocket;
    private final Thread acceptor;

    LoopbackServer(int port, String name) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        acceptor = new Thread(this::acceptLoop, name + "-" + port);
        acceptor.setDaemon(true);
    }

    /** Called by the subclass once its own fields are set. */
    void startAccepting() {
        acceptor.start();
    }

    abstract void serve(Socket socket);

    /** Stops listening; once it returns, no connection reaches the server any more. */
    public void close() throws IOException, InterruptedException {
        serverSocket.close();
        acceptor.join();
    }

    private void acceptLoop() {
        while (!serverSocket.isClosed()) {
            try {
                Socket socket = serverSocket.accept();
                if (serverSocket.isClosed()) {
                    socket.close();
                    break;
                }
                Thread handler = new Thread(() -> serve(socket), acceptor.getName() + "-client");
                handler.setDaemon(true);
                handler.start();
            } catch (IOException e) {
                // closed
            }
        }
    }
}
