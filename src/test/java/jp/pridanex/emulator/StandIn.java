package jp.pridanex.emulator;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Runs the stand-in web hosts (stubs/server) in their own process, serving the files under root
 * (root/HOST/PATH), with the certificate that the build made beside the hosts file and the classes
 * that it compiled there.
 */
final class StandIn implements AutoCloseable {
    private final Process process;

    StandIn(File root) throws Exception {
        File dir = new File(System.getProperty("jdk.net.hosts.file")).getParentFile();
        process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
                new File(dir, "classes").getPath(), "StandInServer", root.getAbsolutePath(),
                new File(dir, "server.p12").getPath(), "stand-in").redirectErrorStream(true).start();
        // It says where it serves once it listens.
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("stand-in server"))
            throw new IllegalStateException("stand-in server did not start: " + line);
    }

    @Override
    public void close() throws InterruptedException {
        // The next stand-in listens on the same port: it is free once this process has ended.
        process.destroy();
        process.waitFor();
    }
}
