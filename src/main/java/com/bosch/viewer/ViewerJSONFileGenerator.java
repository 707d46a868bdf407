package com.bosch.viewer;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Builds the viewer's diagram index by walking the schematics folder two levels deep, decoding
 * URL-encoded names and renaming matching files and folders on disk, then writing the result as a
 * JavaScript file.
 */
public class ViewerJSONFileGenerator
{
    /**
     * The steps run in a fixed order: each customer folder's diagram files are renamed first, then
     * each diagram folder, then the customer entry itself, so every rename path is built from
     * parent names that are still in their encoded on-disk form.
     */
    public static void main(String[] args)
    {
        // This relative path is resolved against the working directory, and the same prefix is
        // reused to build every rename target below.
        String mainDirPath = "schematics";
        File mainDir = new File(mainDirPath);
        // listFiles returns null when the path is not a readable directory, which the check below
        // handles by writing an empty structure.
        File[] customerDirs = mainDir.listFiles();
        // Maps a customer name to its properties: a "schematics" list and, when a logo file is
        // present, a "logoImg" name.
        HashMap<String, HashMap<String, Object>> structure = new HashMap<>();

        if (customerDirs != null)
        {
            for (File customerDir : customerDirs)
            {
                // Created for every top-level entry, so a plain file under schematics still
                // appears in the output with an empty property map.
                HashMap<String, Object> customerProps = new HashMap<>();

                if (customerDir.isDirectory())
                {
                    // Receives one map per diagram subfolder, in the order listFiles returns them.
                    List<HashMap<String, String>> diagramsToCustomer = new ArrayList<>();
                    File[] diagramDirs = customerDir.listFiles();

                    for (File diagramDir : diagramDirs)
                    {
                        if (diagramDir.isDirectory())
                        {
                            // A diagram folder that holds no .svg file contributes this empty map
                            // to the list.
                            HashMap<String, String> diagramsMap = new HashMap<>();

                            for (File diagramFile : diagramDir.listFiles())
                            {
                                if (diagramFile.getName().endsWith(".svg"))
                                {
                                    // A new map is started for every .svg, so the entry added for
                                    // a directory holds at most one svg-name to display-name pair,
                                    // e.g. {"Pump 1.svg": "Main Pump"}.
                                    diagramsMap = new HashMap<>();
                                    // The display name is the decoded folder name, e.g.
                                    // "Main%20Pump" becomes "Main Pump"; URLDecoder also turns '+'
                                    // into a space.
                                    String nameToDisplay = diagramDir.getName();

                                    String svgName = diagramFile.getName();
                                    try
                                    {
                                        // decode throws IllegalArgumentException on a malformed
                                        // escape such as "%G1"; the catch then leaves whichever
                                        // names were not yet decoded in raw form.
                                        nameToDisplay = URLDecoder.decode(nameToDisplay, "UTF-8");
                                        // Rename URL-encoded files to their decoded names
                                        svgName = URLDecoder.decode(svgName, "UTF-8");
                                        // The target path uses the still-encoded folder name,
                                        // because that folder is only renamed after all its files
                                        // are handled.
                                        if (!svgName.equals(diagramFile.getName()))
                                        {
                                            String path = mainDirPath + "/" + customerDir.getName() + "/" + diagramDir.getName() + "/" + svgName;
                                            File newfile = new File(path);
                                            if (!diagramFile.renameTo(newfile))
                                            {
                                                // If the rename fails, the key reverts to the name
                                                // that actually exists on disk.
                                                svgName = diagramFile.getName();
                                            }
                                        }
                                    }
                                    catch (UnsupportedEncodingException | IllegalArgumentException e)
                                    {
                                        e.printStackTrace();
                                    }

                                    diagramsMap.put(svgName, nameToDisplay);

                                }
                                else if (diagramFile.getName().endsWith(".json"))
                                {
                                    // .json files are renamed to their decoded names like the
                                    // svgs, but they are not recorded in the index.
                                    String jsonName = diagramFile.getName();
                                    try
                                    {
                                        jsonName = URLDecoder.decode(jsonName, "UTF-8");
                                        if (!jsonName.equals(diagramFile.getName()))
                                        {
                                            String path = mainDirPath + "/" + customerDir.getName() + "/" + diagramDir.getName() + "/" + jsonName;
                                            File newfile = new File(path);
                                            diagramFile.renameTo(newfile);
                                        }
                                    }
                                    catch (UnsupportedEncodingException | IllegalArgumentException e)
                                    {
                                        e.printStackTrace();
                                    }

                                }
                                else if (diagramFile.getName().endsWith(".xml"))
                                {
                                    // .xml files get the same decode-and-rename treatment as .json
                                    // files and are likewise left out of the index.
                                    String xmlName = diagramFile.getName();
                                    try
                                    {
                                        xmlName = URLDecoder.decode(xmlName, "UTF-8");
                                        if (!xmlName.equals(diagramFile.getName()))
                                        {
                                            String path = mainDirPath + "/" + customerDir.getName() + "/" + diagramDir.getName() + "/" + xmlName;
                                            File newfile = new File(path);
                                            diagramFile.renameTo(newfile);
                                        }
                                    }
                                    catch (UnsupportedEncodingException | IllegalArgumentException e)
                                    {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Added once per diagram folder, after all its files are processed.
                            diagramsToCustomer.add(diagramsMap);

                        }
                        else if (diagramDir.isFile() && diagramDir.getName().startsWith("logo"))
                        {
                            // Stored under its raw name; if several files start with "logo", the
                            // one listed last wins.
                            customerProps.put("logoImg", diagramDir.getName());
                        }
                        try
                        {
                            // Rename the diagram directory to its decoded name
                            if (diagramDir.isDirectory())
                            {
                                // Only folders are renamed here; a failed or malformed decode
                                // leaves the folder under its old name.
                                String name = URLDecoder.decode(diagramDir.getName(), "UTF-8");
                                if (!name.equals(diagramDir.getName()))
                                {
                                    String path = mainDirPath + "/" + customerDir.getName() + "/" + name;
                                    File newfile = new File(path);
                                    diagramDir.renameTo(newfile);
                                }
                            }
                        }
                        catch (UnsupportedEncodingException | IllegalArgumentException e)
                        {
                            e.printStackTrace();
                        }
                        
                    }

                    // Only directory entries get a "schematics" key.
                    customerProps.put("schematics", diagramsToCustomer);

                }

                // This also runs for plain files at the top level, so they too are decoded and
                // renamed.
                String name = customerDir.getName();
                try
                {
                    // Rename the customer entry to its decoded path
                    name = URLDecoder.decode(name, "UTF-8");
                    // Decodes the whole relative path, e.g. "schematics/Acme%20Co" becomes
                    // "schematics/Acme Co"; unlike the inner renames, this rename is attempted
                    // even when decoding changes nothing.
                    String path = URLDecoder.decode(customerDir.getPath(), "UTF-8");
                    File newfile = new File(path);
                    if (!customerDir.renameTo(newfile))
                    {
                        name = customerDir.getName();
                    }
                }
                catch (UnsupportedEncodingException | IllegalArgumentException e)
                {
                    e.printStackTrace();
                }

                // Keys are decoded names where the rename succeeded, so two entries that decode to
                // the same name can leave only the one put last.
                structure.put(name, customerProps);
            }
        }

        // Prints the map's toString form to the console, before it is converted to JSON.
        System.out.println(structure);

        // Jackson writes the nested HashMaps and Lists as JSON objects and arrays; key order
        // follows HashMap iteration rather than the listing order on disk.
        ObjectMapper mapper = new ObjectMapper();

        // If serialization fails, this stays null and the concatenation below writes the literal
        // "null" into the file.
        String jsonString = null;
        try
        {
            jsonString = mapper.writeValueAsString(structure);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        System.out.println(jsonString);

        // Write the structure as a JavaScript variable for the viewer
        try {
            // Example output: var diagrams = followed by a newline and {"Acme
            // Co":{"schematics":[{"Pump 1.svg":"Main Pump"}]}};
            String text = "var diagrams = \n"+jsonString+";";
            // Relative to the working directory; if the viewer folder does not exist, the
            // constructor throws FileNotFoundException.
            FileOutputStream fos = new FileOutputStream("viewer/diagrams.js");
            // "UTF8" is an accepted alias for the UTF-8 charset.
            Writer out = new OutputStreamWriter(fos, "UTF8");
            out.write(text);
            System.out.println("File saved");
            // Closing flushes the buffered text to the file; if write throws, close is skipped and
            // the success dialog is not shown.
            out.close();
            // Blocks until the user dismisses it and needs a graphical environment; a null parent
            // centres the dialog on the screen.
            JOptionPane.showMessageDialog(null, "Done");
        }
        catch (FileNotFoundException e) {
            // Each failure here only prints a stack trace, so the program still ends normally,
            // with no dialog.
            e.printStackTrace();
            
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }

    }

}
