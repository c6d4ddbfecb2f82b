/*
 * Tests the layer service against the test deployment that TestGOT.start() sets up before each
 * test. Small helpers shape that deployment first: they create model and source folders for
 * solutions and extensions, or rewrite Layers.xml so that sys is Package-deployed. The tests then
 * check the service's edit scope, its layer lists and the files and entities that creating,
 * recycling and packing layers leave behind.
 */
package dravedor.designer.services.impl;

import dravedor.designer.TestGOT;
import dravedor.designer.core.DesignerContext;
import dravedor.designer.got.GOTManager;
import dravedor.designer.services.GOTService;
import dravedor.designer.services.LayerService;
import dravedor.erp.framework.core.ObjectContainer;
import dravedor.erp.framework.exception.ERPException;
import dravedor.erp.framework.exception.ERPExceptionType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LayerServiceImplTest {
    /**
     * This is the same Layers.xml the layer service reads and writes, so tests can check its raw
     * text after createLayer and snapshot it to prove that a failed call changed nothing.
     */
    private static final File LAYERS = new File(TestGOT.containerDir(), "WEB-INF/config/Layers.xml");
    private LayerService service;
    private DesignerContext context;

    /**
     * TestGOT.start() runs before the two lookups, so service and context are taken from the
     * container only after the test deployment is in place.
     */
    @BeforeEach
    void start() throws IOException {
        TestGOT.start();
        service = ObjectContainer.getInstance(LayerService.class);
        context = ObjectContainer.getInstance(DesignerContext.class);
    }

    /** Model folder (with got) of a solution ("app") or extension ("ext"), with its source folder when source. */
    private static void scope(String layer, String name, boolean source) {
        // For example, scope("app", "my.sol", true) creates gotDir("app")/my.sol/got, and also
        // Project/Server/src/my/sol/layers/app under TestGOT.DIR.
        new File(TestGOT.gotDir(layer), name + "/got").mkdirs();
        if (source) {
            // Dots in the name become folders, so a scope with source looks like a Source
            // deployment, while a scope without it has only the model folder.
            new File(TestGOT.DIR, "Project/Server/src/" + name.replace('.', '/') + "/layers/" + layer).mkdirs();
        }
    }

    /** Deploys sys as Package. */
    private static void packageSys() throws IOException {
        String xml = FileUtils.readFileToString(LAYERS, StandardCharsets.UTF_8);
        // The replace must match that exact attribute sequence; if Layers.xml spells it otherwise,
        // the file is rewritten unchanged and sys stays Source.
        FileUtils.writeStringToFile(LAYERS, xml.replace("\"sys\" level=\"1\" deploymentMode=\"Source\"", "\"sys\" level=\"1\" deploymentMode=\"Package\""), StandardCharsets.UTF_8);
    }

    private static String modifiedLayer(String id) {
        // Reads the modifiedLayer attribute of the entity with this id, as GOTManager now resolves
        // it.
        return ObjectContainer.getInstance(GOTManager.class).getEntity(id).attributeValue("modifiedLayer");
    }

    @Test
    void switchesEditScope() {
        scope("app", "my.sol", true);
        scope("ext", "my.ext", true);
        // Saved so that the last check can show that no scope switch touches the edit user.
        String user = context.getEditUserId();
        // A non-blank extension wins over the solution: the edit layer becomes ext and the
        // extension name becomes the edit solution.
        service.switchEditScope("usr", "my.sol", "my.ext");
        assertEquals("ext", context.getEditLayer());
        assertEquals("my.ext", context.getEditSolution());
        // An extension of only whitespace counts as none, so the app layer with the solution is
        // chosen.
        service.switchEditScope("usr", "my.sol", " ");
        assertEquals("app", context.getEditLayer());
        assertEquals("my.sol", context.getEditSolution());
        // For sys, a null solution and an empty extension clear the edit solution.
        service.switchEditScope("sys", null, "");
        assertEquals("sys", service.getCurrentLayer());
        assertNull(context.getEditSolution());
        assertEquals(user, context.getEditUserId());

        // The app layer needs a solution; the failed switch keeps the earlier scope, sys.
        assertThrows(ERPException.class, () -> service.switchEditScope("app", null, null));
        assertEquals("sys", service.getCurrentLayer());
    }

    @Test
    void listsLayersAndWhatCanBeEdited() throws IOException {
        packageSys();
        scope("app", "my.sol", true);
        // pkg.sol gets no source folder, so it counts as Package-deployed.
        scope("app", "pkg.sol", false);
        scope("app", "ext.sol", true);
        scope("ext", "ext.sol", true);
        // Layers come in ascending level order, not in the order they were created.
        assertEquals(List.of("sys", "app", "ext", "usr"), service.getLayers());
        assertEquals(List.of("usr"), service.getCanEditLayerList());
        // ext.sol differs from my.sol only by its ext-layer folder, yet it is left out along with
        // the source-less pkg.sol.
        assertEquals(List.of("my.sol"), service.getCanEditSolutionList());
        // Passes with a null layer; the test only needs this not to throw.
        service.switchEditScope(null, "my.sol", null);
    }

    @Test
    void listsExtensionsThatCanBeEdited() {
        scope("ext", "my.ext", true);
        // pkg.ext has no source folder, so it must not be listed.
        scope("ext", "pkg.ext", false);
        assertEquals(List.of("my.ext"), service.getCanEditExtensionList());
    }

    @Test
    void createsLayer() throws IOException {
        // Without copying, the new layer is appended last, gets level 8 in Layers.xml, and has an
        // empty GOT folder.
        service.createLayer("new", false);
        assertEquals(List.of("sys", "app", "ext", "usr", "new"), service.getLayers());
        assertTrue(FileUtils.readFileToString(LAYERS, StandardCharsets.UTF_8).contains("name=\"new\" level=\"8\" deploymentMode=\"Source\""));
        assertTrue(TestGOT.gotDir("new").isDirectory());
        assertEquals(0, FileUtils.listFiles(TestGOT.gotDir("new"), null, true).size());

        // With copying, the usr model is duplicated into cpy, and entity 40000001 then resolves to
        // cpy, while the current layer stays usr.
        service.createLayer("cpy", true);
        assertTrue(new File(TestGOT.gotDir("cpy"), "forms/CustomerForm.xml").isFile());
        assertEquals("cpy", modifiedLayer("40000001"));
        assertEquals("usr", service.getCurrentLayer());

        // A name already in the chain is refused.
        assertThrows(ERPException.class, () -> service.createLayer("usr", false));
        String layers = FileUtils.readFileToString(LAYERS, StandardCharsets.UTF_8);
        // An empty name fails with a WARN-type exception and leaves Layers.xml byte-for-byte as
        // snapshot just before.
        assertEquals(ERPExceptionType.WARN, assertThrows(ERPException.class, () -> service.createLayer("", false)).getType());
        assertEquals(layers, FileUtils.readFileToString(LAYERS, StandardCharsets.UTF_8));
    }

    @Test
    void recyclesLayer() {
        service.createLayer("cpy", true);
        // On success the result is Boolean.TRUE; the layer leaves the chain, its folder is deleted
        // and entity 40000001 falls back to usr.
        assertEquals(Boolean.TRUE, service.recycleLayer("cpy"));
        assertEquals(List.of("sys", "app", "ext", "usr"), service.getLayers());
        assertFalse(TestGOT.gotDir("cpy").exists());
        assertEquals("usr", modifiedLayer("40000001"));
    }

    @Test
    void refusesToRecycleOrPack() throws IOException {
        packageSys();
        // The missing "none" and each of the four base layers must be refused; the layer name
        // labels any failing case.
        for (String layer : new String[] { "none", "sys", "app", "ext", "usr" }) {
            assertThrows(ERPException.class, () -> service.recycleLayer(layer), layer);
        }
        service.createLayer("new", false);
        // Packing into a layer that does not exist, or into sys (Package-deployed here), is
        // refused.
        assertThrows(ERPException.class, () -> service.packLayer("new", "none", false));
        assertThrows(ERPException.class, () -> service.packLayer("new", "sys", false));
        // the edit layer cannot be recycled, so nothing of it is copied
        assertThrows(ERPException.class, () -> service.packLayer("usr", "new", false));
        // The refused calls left the new layer's folder empty and the chain whole.
        assertEquals(0, FileUtils.listFiles(TestGOT.gotDir("new"), null, true).size());
        assertEquals(List.of("sys", "app", "ext", "usr", "new"), service.getLayers());
    }

    @Test
    void packsLayer() throws IOException {
        service.createLayer("new", false);
        File form = new File(TestGOT.gotDir("new"), "forms/NewForm.xml");
        // A form that exists only in the new layer, created and modified there.
        FileUtils.writeStringToFile(form, "<Form id=\"40000099\" name=\"NewForm\" createdLayer=\"new\" modifiedLayer=\"new\" nextInnerId=\"1\"/>", StandardCharsets.UTF_8);
        File packed = new File(TestGOT.gotDir("usr"), "forms/NewForm.xml");

        // With true, nothing is copied and the source form, its layer and the chain stay as they
        // were.
        service.packLayer("new", "usr", true);
        assertFalse(packed.exists());
        assertTrue(form.isFile());
        assertTrue(service.getLayers().contains("new"));

        // With false, the form moves into usr, the new layer's folder and chain entry are removed,
        // and the entity's modifiedLayer becomes usr.
        service.packLayer("new", "usr", false);
        assertTrue(packed.isFile());
        assertFalse(TestGOT.gotDir("new").exists());
        assertFalse(service.getLayers().contains("new"));
        assertEquals("usr", modifiedLayer("40000099"));
        // created in the packed layer, it is edited and deleted in the target layer
        String xml = FileUtils.readFileToString(packed, StandardCharsets.UTF_8);
        assertEquals("true", ObjectContainer.getInstance(GOTService.class).updateEntityAlone(xml));
        assertEquals("true", ObjectContainer.getInstance(GOTService.class).deleteEntity(xml));
    }
}
