/*
 * Checks DesignerServer.main's console report and the TargetProject paths against the fixture
 * folder that TestGOT.start lays out anew. The first test runs main twice. The first run is on the
 * plain fixture. The second comes after adding a menu with a dangling reference, and expects main
 * to finish and count that reference as an error.
 */
package dravedor.designer.core;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dravedor.designer.TestGOT;
import dravedor.designer.utils.TargetProject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.Test;

class DesignerServerTest {

    /**
     * Swaps System.out for a UTF-8 buffer while main runs and restores it in finally, so a failing
     * main still leaves the real stdout in place.
     */
    private static String runMain() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true, "UTF-8"));
        try {
            DesignerServer.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        return buffer.toString("UTF-8");
    }

    @Test
    void startPrintsEachLayerAndReportsReferenceErrorsWithoutStopping() throws Exception {
        TestGOT.start();
        String output = runMain();
        assertTrue(output.contains("database: jdbc:mariadb://localhost"), output);
        // A layer with no entities prints its name with no counts after the colon.
        assertTrue(output.contains("layer sys:\n"), output);
        assertTrue(output.contains("layer usr: DataType=2 Table=1 Form=1\n"), output);
        assertTrue(output.contains("reference errors: 0"), output);

        // The menu's only property refers to id 99999999, which the next run reports as an addRef
        // error along with the property's name and value.
        FileUtils.writeStringToFile(new File(TestGOT.gotDir("usr"), "menus/Broken.xml"),
                "<Menu id=\"50000001\" name=\"Broken\" createdLayer=\"usr\" modifiedLayer=\"usr\" nextInnerId=\"2\"><MenuItems><MenuItem id=\"1\" name=\"Gone\">"
                        + "<Properties><Property refentityid=\"99999999\"><Name>MenuItem</Name><Value>Gone</Value></Property></Properties></MenuItem></MenuItems></Menu>",
                StandardCharsets.UTF_8);
        output = runMain();
        assertTrue(output.contains("layer usr: DataType=2 Table=1 Form=1 Menu=1\n"), output);
        assertTrue(output.contains("reference errors: 1\n  addRef error: MenuItem,Gone,99999999"), output);
    }

    @Test
    void targetProjectPathsLieInTheSettingsFolder() throws Exception {
        TestGOT.start();
        String dir = TestGOT.DIR.getAbsolutePath();
        // Each path is the absolute test folder plus a fixed suffix ending in "/".
        assertEquals(dir + "/Project/Server/DravedorERP/", TargetProject.SERVER_PATH);
        assertEquals(dir + "/Project/Server/DravedorERP/WEB-INF/got/usr/", TargetProject.SERVER_PATH_XML);
        assertEquals(dir + "/Project/Server/src/dravedor/erp/", TargetProject.SERVER_PATH_JAVA);
    }
}
