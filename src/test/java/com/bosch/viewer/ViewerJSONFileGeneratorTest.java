/*
 * Tests drive ViewerJSONFileGenerator.main against real folders under the working directory, then
 * check both the index it writes to viewer/diagrams.js and the renamed files left on disk. Every
 * test first builds a schematics tree with empty files, creates the viewer folder where output is
 * expected, calls main, and parses the written index. The two folders are state shared between
 * tests, so they are wiped before each one.
 */
package com.bosch.viewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

// Runs in surefire's working directory (target/run) with java.awt.headless=true, so the
// closing "Done" dialog throws HeadlessException instead of waiting for a click.
class ViewerJSONFileGeneratorTest
{
    private static final File SCHEMATICS = new File("schematics");
    private static final File VIEWER = new File("viewer");
    private static final File OUTPUT = new File("viewer/diagrams.js");

    /**
     * Without this wipe, files from an earlier test would show up in the next test's index.
     */
    @BeforeEach
    void clean()
    {
        delete(SCHEMATICS);
        delete(VIEWER);
    }

    @Test
    void indexesCustomersAndDecodesNamesOnDisk() throws IOException
    {
        // Both "%20" and "+" are expected to decode to a space, giving "Acme Co" and "Main Pump",
        // while the logo file keeps its encoded name.
        touch("schematics/Acme%20Co/logo%20acme.png");
        touch("schematics/Acme%20Co/Main+Pump/Pump%201.svg");
        touch("schematics/Acme%20Co/Main+Pump/Pump%201.json");
        touch("schematics/Acme%20Co/Main+Pump/Pump%201.xml");
        touch("schematics/Beta/Valve%20A/valve.svg");
        VIEWER.mkdirs();

        assertThrows(HeadlessException.class, () -> ViewerJSONFileGenerator.main(new String[0]));

        // Each customer maps to an optional logoImg and a list of one-entry maps from an svg file
        // to its folder's name. The json and xml files are not listed.
        assertEquals(Map.of(
                "Acme Co", Map.of("logoImg", "logo%20acme.png", "schematics", List.of(Map.of("Pump 1.svg", "Main Pump"))),
                "Beta", Map.of("schematics", List.of(Map.of("valve.svg", "Valve A")))), readDiagrams());

        // The json and xml files are not indexed, but they still move into the decoded folder
        // alongside the svg.
        for (String name : new String[] {"Pump 1.svg", "Pump 1.json", "Pump 1.xml"})
        {
            assertTrue(new File("schematics/Acme Co/Main Pump/" + name).isFile(), name);
        }
        assertTrue(new File("schematics/Acme Co/logo%20acme.png").isFile());
        assertTrue(new File("schematics/Beta/Valve A/valve.svg").isFile());
        // The encoded folder must be gone, so the tree is renamed rather than copied.
        assertFalse(new File("schematics/Acme%20Co").exists());
    }

    @Test
    void keepsNamesThatAreNotValidlyEncoded() throws IOException
    {
        // "50% Co" and "Pump 100%.svg" are not valid escapes and stay as they are, yet
        // "Main%20Pump" beside them still decodes.
        touch("schematics/50% Co/Main%20Pump/Pump 100%.svg");
        touch("schematics/Beta/Sales 5%/chart%201.svg");
        VIEWER.mkdirs();

        assertThrows(HeadlessException.class, () -> ViewerJSONFileGenerator.main(new String[0]));

        assertEquals(Map.of(
                "50% Co", Map.of("schematics", List.of(Map.of("Pump 100%.svg", "Main Pump"))),
                "Beta", Map.of("schematics", List.of(Map.of("chart%201.svg", "Sales 5%")))), readDiagrams());
        assertTrue(new File("schematics/50% Co/Main Pump/Pump 100%.svg").isFile());
        assertTrue(new File("schematics/Beta/Sales 5%/chart%201.svg").isFile());
    }

    @Test
    void writesEmptyIndexWithoutSchematicsFolder() throws IOException
    {
        VIEWER.mkdirs();

        assertThrows(HeadlessException.class, () -> ViewerJSONFileGenerator.main(new String[0]));

        // With no schematics folder, the output is the prefix followed by an empty JSON object.
        assertEquals("var diagrams = \n{};", Files.readString(OUTPUT.toPath()));
    }

    @Test
    void writesNothingAndShowsNoDialogWithoutViewerFolder()
    {
        // There is no assertThrows here, so main must return before it writes anything or reaches
        // the dialog.
        ViewerJSONFileGenerator.main(new String[0]);

        assertFalse(VIEWER.exists());
    }

    private static Map<?, ?> readDiagrams() throws IOException
    {
        String text = Files.readString(OUTPUT.toPath());
        assertTrue(text.startsWith("var diagrams = \n") && text.endsWith(";"), text);
        // 16 is the length of "var diagrams = \n", and the last character dropped is the ";".
        return new ObjectMapper().readValue(text.substring(16, text.length() - 1), Map.class);
    }

    private static void touch(String path) throws IOException
    {
        File file = new File(path);
        file.getParentFile().mkdirs();
        file.createNewFile();
    }

    private static void delete(File file)
    {
        // listFiles is null for a plain file or a missing path, so both fall through to a single
        // delete call.
        File[] children = file.listFiles();
        if (children != null)
        {
            for (File child : children)
            {
                delete(child);
            }
        }
        file.delete();
    }
}
