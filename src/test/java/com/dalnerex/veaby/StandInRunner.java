package com.dalnerex.veaby;

import org.junit.runner.Description;
import org.junit.runner.Result;
import org.junit.runner.notification.RunListener;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;

// Starts the server stand-in (stubs/server) in its own process before the run and ends it afterwards.
public class StandInRunner extends RunListener {

    private static Process process;

    @Override
    public void testRunStarted(Description description) throws Exception {
        start();
    }

    @Override
    public void testRunFinished(Result result) {
        stop();
    }

    public static synchronized void start() throws Exception {
        if (process != null && process.isAlive())
            return;
        int port = Integer.getInteger("standin.port");
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        process = new ProcessBuilder(java, "-cp", System.getProperty("standin.classes"), "standin.StandIn",
                String.valueOf(port), System.getProperty("standin.keystore"), "standin", System.getProperty("standin.stubs"))
                .redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.appendTo(new File(System.getProperty("standin.log"))))
                .start();
        Runtime.getRuntime().addShutdownHook(new Thread(StandInRunner::stop));
        for (int i = 0; i < 100; i++) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
                return;
            } catch (Exception notYet) {
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("the stand-in did not start on port " + port);
    }

    public static synchronized void stop() {
        if (process != null)
            process.destroy();
    }
}
