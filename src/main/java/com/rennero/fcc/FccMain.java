/*
 * Drives the client from a command line: each input line is matched against a small command set,
 * translated into a ClientUtil call, and the resulting FccResponse is printed. With exactly one
 * argument the lines come from that file; otherwise they are read from the console until "exit".
 * runCommand signals a stop by returning 1 and returns 0 for every other line, including invalid
 * ones.
 */
package com.rennero.fcc;

import java.io.BufferedReader;
import java.io.Console;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class FccMain {

    private static void debug(String text) {
        System.out.println("debug: " + text);
    }

    private static int runCommand(String s) {

        FccResponse response = null;

        if ("exit".equals(s)) {
            return 1;
        } else if (s.startsWith("#")) {
            System.out.println("#comment :: " + s);
        } else if (s.startsWith("connect")) {
            // connect <host> <port>

            debug(s);
            
            s = s.trim();
            // Splitting on single spaces means the command accepts either no arguments, which
            // gives localhost with the port below, or exactly a host and a port. For example,
            // "connect myhost 9000" gives carr of length 3, while extra spaces between words
            // change the count and fall into the usage branch.
            String[] carr = s.split(" ");

            String host = null;
            int port = 8004;

            if (carr.length == 1) {
                host = "localhost"; //default host
            } else if (carr.length == 3) {
                try {
                    host = carr[1];
                    port = Integer.parseInt(carr[2]);

                } catch (NumberFormatException nfe) {
                    System.out.println("Invalid Number:: " + nfe.getMessage());
                    return 0;
                }
            } else {
                System.out.println("Invalid connect command");
                System.out.println("usage: connect <host> <port>");
                return 0;
            }
            response = ClientUtil.doConnect(host, port);
        } else if ("stat".equals(s)) {
            response = ClientUtil.getPumpStatus();
        } else if (s.startsWith("tx-")) {//tx-1
            // For "tx-1" the split yields ["tx","1"], so the text after the first '-' is sent as
            // the pump number.
            String pumpNumber = s.split("-")[1];
            response = ClientUtil.getLastTx(pumpNumber);
        } else if (s.startsWith("login")) {
            s = s.trim();
            String[] carr = s.split(" ");

            String username = null;
            String password = null;

            // Without arguments the built-in default credentials are used.
            if (carr.length == 1) {
                username = "admin";
                password = "admin";
            } else if (carr.length == 3) {
                username = carr[1];
                password = carr[2];
            } else {
                System.out.println("Invalid login command");
                System.out.println("usage: login <username> <password>");
                return 0;
            }
            response = ClientUtil.doLogin(username, password);
        } else if ("abort".equals(s)) {
            // The literal text "abort" is sent as the command, so the device receives "<abort>".
            response = ClientUtil.sendCommand(s);
        } else {
            System.out.println("--Invalid command--");
        }

        if (response != null) {
            System.out.println(response);
        }
        return 0;
    }

    private static void runFile(String fileName) {
        File aFile = new File(fileName);
        if (!aFile.exists()) {
            System.out.println("File " + fileName + " not found");
            return;
        }
        try (BufferedReader input = new BufferedReader(new InputStreamReader(new FileInputStream(aFile), "UTF-8"))) {
            String line;
            while ((line = input.readLine()) != null) {
                // The return value is not read here, so an "exit" line in the file does nothing
                // and reading continues to the end.
                runCommand(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void main(String[] args) throws Exception {

        System.out.println("FccMain");
        System.out.println("args length=" + args.length);

        if (args.length == 1) {
            runFile(args[0]);
        } else {
            Console stdin = System.console();
            while (true) {
                String s = stdin.readLine();

                int r = runCommand(s);

                if (r == 1) {
                    break;
                }
            }
        }
    }

}
