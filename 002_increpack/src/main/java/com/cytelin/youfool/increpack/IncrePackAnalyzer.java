package com.cytelin.youfool.increpack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

/**
 * To be packaged file path analyzer.
 *
 */
public class IncrePackAnalyzer {

    // to be packaged file config file.
    String increPackConfig;

    /**
     * Only the path is stored; the file is read when a getter runs, so a missing file surfaces
     * there.
     */
    public IncrePackAnalyzer(String increPackConfig) {
        this.increPackConfig = increPackConfig;
    }

    /**
     * Reader that does not resolve external entities or DTDs.
     */
    private static SAXReader createReader() {
        SAXReader reader = new SAXReader();
        // If the parser rejects a feature, the trace is printed and the reader is still returned.
        try {
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            e.printStackTrace();
        }
        return reader;
    }

    /**
     * get to be packaged file path list.
     *
     * @return to be packaged file list.
     */
    public List<String> getIncludeFilePathList() {
        List<String> includeFilePathList = new ArrayList<String>();
        SAXReader reader = createReader();
        Document document;
        try {
            // On a parse failure the trace is printed and an empty list is returned.
            document = reader.read(increPackConfig);

            Element root = document.getRootElement();

            // Only the first <include> is read. File order and duplicates are kept, and text is
            // taken as-is, without trimming or slash changes.
            Element include = root.element("include");
            Iterator<Element> includeFiles = include.elementIterator("file");
            while (includeFiles.hasNext()) {
                Element file = includeFiles.next();
                includeFilePathList.add(file.getStringValue());
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        return includeFilePathList;
    }

    /**
     * get excluded file paths.
     *
     * @return excluded file paths.
     */
    public Set<String> getExcludeFileSet() {
        Set<String> excludeFileSet = new HashSet<String>();
        SAXReader reader = createReader();
        Document document;
        try {
            document = reader.read(increPackConfig);

            Element root = document.getRootElement();

            Element exclude = root.element("exclude");
            Iterator<Element> excludeFiles = exclude.elementIterator("file");
            while (excludeFiles.hasNext()) {
                Element file = excludeFiles.next();
                // Backslashes become '/', so "\src\main\webapp\a.js" matches the cut path
                // "/src/main/webapp/a.js".
                excludeFileSet.add(file.getStringValue().replaceAll("\\\\", "/"));
            }
        } catch (DocumentException e) {
            e.printStackTrace();
        }

        return excludeFileSet;
    }
}
