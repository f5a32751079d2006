/*
 * Holds one TCP socket to the FCC and exchanges framed text over it. openConnection replaces any
 * earlier connection and sets up a buffered reader and writer. executeCommand writes a command
 * wrapped in '<' and '>' and reads characters up to the closing '>', and closeConnection releases
 * the streams. The writer field doubles as the connected flag, so commands fail until
 * openConnection succeeds and again after closeConnection.
 */
package com.rennero.fcc;

import com.rennero.fcc.FccClientException.ExceptionType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class FccClient {

    private Socket socket;
    /**
     * Milliseconds; this bounds both the connect attempt and every blocking read, so a silent peer
     * ends in a SocketTimeoutException, which is reported as IO_EXCEPTION.
     */
    private int timeout = 20000;
    private String host = null;
    private int port = 4444;
    private BufferedReader in;
    private BufferedWriter out;

    public FccClient() {
        socket = new Socket();
    }

    public void openConnection(String host, int port) throws FccClientException {
        this.host = host;
        this.port = port;
        // Closing first frees the streams of a previous connection before the socket field is
        // overwritten.
        closeConnection();
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(host, port), timeout);
            socket.setSoTimeout(timeout);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
            out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

        } catch (IOException exception) {
            throw new FccClientException(ExceptionType.CONNECT, exception.getMessage());
        }
    }

    public String executeCommand(String cmd) throws FccClientException {

        if (out == null) {
            throw new FccClientException(ExceptionType.IO_EXCEPTION, "connection not yet established");
        }

        String toCmd = "<" + cmd + ">";
        // login commands carry the password, so it is masked in the output
        debug(toCmd.startsWith("<LOGN|") ? "<LOGN|***>" : toCmd);

        try {
            out.write(toCmd);
            out.flush();

            StringBuilder sb = new StringBuilder();
            int c;
            // Reads one character at a time so nothing after the closing '>' is consumed; a read
            // of -1 means the peer closed the stream and ends the loop with whatever had arrived.
            while ((c = in.read()) >= 0) {
                sb.append((char) c);
                if (c == '>') {
                    break;
                }
            }
            String res = sb.toString();
            debug(res);

            // strip the surrounding '<' and '>' of the response frame
            String toRes = res.length() < 2 ? "" : res.substring(1, res.length() - 1);
            return toRes;

        } catch (IOException exception) {
            throw new FccClientException(ExceptionType.IO_EXCEPTION, exception.getMessage());
        }

    }

    public void closeConnection() {
        if (out != null) {
            try {
                out.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            // Setting the field to null makes executeCommand reject commands until the next
            // openConnection.
            out = null;
        }
        if (in != null) {
            try {
                in.close();
                socket.close();
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            in = null;
        }
    }

    private boolean isReachable() {
        // getInetAddress is null while the socket has never connected, so that case returns false
        // without a network probe.
        InetAddress inetAddress = socket.getInetAddress();
        if (inetAddress == null) {
            debug("inetAddress is null");
            return false;
        }
        try {
            return inetAddress.isReachable(timeout);
        } catch (Exception exception) {
            exception.printStackTrace();
            return false;
        }
    }

    private void debug(String text) {
        System.out.println("debug:" + text);
    }
}
