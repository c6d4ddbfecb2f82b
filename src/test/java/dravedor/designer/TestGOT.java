package dravedor.designer;

import dravedor.designer.core.DesignerServer;
import dravedor.designer.got.ref.RefGOT;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * Lays the shipped settings folder and the fixture GOT (src/test/resources/got, one folder a
 * layer) anew in one folder per test run, and starts the designer on it.
 */
public final class TestGOT {
    public static final File DIR = new File(System.getProperty("java.io.tmpdir"), "dravedor-test-" + ProcessHandle.current().pid());

    private TestGOT() {
    }

    public static void start() throws IOException {
        FileUtils.deleteDirectory(DIR);
        FileUtils.copyDirectory(new File("settings"), DIR);
        FileUtils.copyDirectory(new File("src/test/resources/got"), gotDir(""));
        System.setProperty("dravedor.dir", DIR.getPath());
        DesignerServer.start();
        // Waits for the reference index, so that no loader of this start outlives it.
        RefGOT.getRefEntities();
    }

    /** The container folder, where WEB-INF lies. */
    public static File containerDir() {
        return new File(DIR, "Project/Server/DravedorERP");
    }

    public static File gotDir(String layer) {
        return new File(containerDir(), "WEB-INF/got/" + layer);
    }
}
