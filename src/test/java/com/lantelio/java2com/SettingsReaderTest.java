package com.lantelio.java2com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.PushbackReader;
import java.io.StringReader;
import org.junit.Test;

public class SettingsReaderTest
{
    // read as Main.main reads a settings file
    private static SettingsReader read(String xml) throws Exception
    {
        // A pushback buffer of 2 lets the reader unread up to two characters.
        return new SettingsReader(new XmlElement(new PushbackReader(new StringReader(xml), 2)));
    }

    @Test
    public void goodFileGivesJarOptionsMembersAndClassPath() throws Exception
    {
        // Elements between jar and classpath are required; author and classes may be empty.
        SettingsReader settings = read("<?xml version=\"1.0\"?>\n<settings>\n <jar>/tmp/lib.jar</jar>\n"
            + " <options dir=\"/tmp/out\" name=\"Lib\"/>\n <author/>\n <classes/>\n"
            + " <members><member a=\"b\"/></members>\n <classpath>/tmp/classes</classpath>\n</settings>\n");
        assertEquals("/tmp/lib.jar", settings.jarNode.text);
        // Option attributes come back by name from the attributes map.
        assertEquals("/tmp/out", settings.optionsNode.attributes.get("dir"));
        assertEquals("Lib", settings.optionsNode.attributes.get("name"));
        // one member row; its attribute names are hidden, so the row's class and GUIDs read as "null"
        assertEquals(1, settings.classGuidMap.size());
        assertEquals("null", ((String[])settings.classGuidMap.get("null"))[0]);
        assertEquals("/tmp/classes", settings.classPathNode.text);
    }

    @Test
    public void fileWithoutJarPathGivesEmptyJarPath() throws Exception
    {
        SettingsReader settings = read("<settings><jar/><options/><author/><classes/><members/></settings>");
        // An empty jar element gives empty text, not null, while a missing classpath element
        // leaves its node null.
        assertEquals(0, settings.jarNode.text.length());
        assertNull(settings.classPathNode);
    }

    @Test
    public void escapedLessThanStaysText() throws Exception
    {
        // the entity's name is a hidden string, read here as empty, so "&;" stands for '<'
        SettingsReader settings = read("<settings><jar>/tmp/a&;b.jar</jar><options/><author/><classes/><members/></settings>");
        assertEquals("/tmp/a<b.jar", settings.jarNode.text);
    }
}
