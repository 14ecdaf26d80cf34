/*
 * Builds an incremental Maven assembly descriptor and a README for one packaging run. main reads
 * the serial number, project name and mode from its arguments, then collects candidate paths from
 * an SVN revision range or from the include list in increpack.xml. resourceDispatch cuts each path
 * down to the part after the project name, drops excluded paths and writes the numbered list to
 * target/README.txt. It then writes the fixed template to target/assembly.xml, fills each
 * fileSet's include patterns and gives any empty includes a placeholder. Every step reads static
 * fields that main sets, so main must run before resourceDispatch.
 */
package com.cytelin.youfool.increpack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;

/**
 * AssemblyXMLOperator
 *
 */
public class AssemblyHelper {

    /**
     * SVNKitUtils also uses this separator when it builds its history text, so all README lines
     * end the same way.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    // Project root path.
    private static final String PROJECT_ROOT = new File("").getAbsolutePath();
    // assembly.xml path
    private static final String ASSEMBLY_PATH = PROJECT_ROOT + "/target/assembly.xml";
    // README path.
    private static final String READ_ME_PATH = PROJECT_ROOT + "/target/README.txt";
    // to be packaged file paths.
    private static final String INCRE_PACK_PATHS = PROJECT_ROOT + "/increpack.xml";

    // maven project name.
    private static String projectName;
    // package type, svn/file.
    private static String packType;
    // to be packaged file path.
    private static List<String> bePackFilePathList;
    // pack serial.
    private static String packSerialNumber;
    // svn kit utility.
    private static SVNKitUtils svnKitUtils;

    /*
     In jenkins use like: java -jar xxx.jar 20140522docu assignment svn <svn url> userName password 100 1000
     param0: pack serial number
     param1: maven project name
     param2: pack type, svn/file
     param3: svn url
     param4: user name
     param5: password
     param6: start version
     param7: end version
     */
    public static void main(String[] args) {
        // Arguments are read by position with no count check: svn mode needs all eight (indices 0
        // to 7), and file mode needs the first three.
        packSerialNumber = args[0];
        projectName = args[1];
        packType = args[2];

        if(packType.equalsIgnoreCase("svn")){
            // Constructing SVNKitUtils already fetches the log, so the changed paths are ready for
            // the next line.
            svnKitUtils = new SVNKitUtils(args[3], args[4], args[5], Long.parseLong(args[6]), Long.parseLong(args[7]));
            bePackFilePathList = svnKitUtils.getHistoricFileList();
        }
        else if(packType.equalsIgnoreCase("file")){
            // In file mode the candidates are the <include> entries of increpack.xml in the
            // working directory.
            bePackFilePathList = new IncrePackAnalyzer(INCRE_PACK_PATHS).getIncludeFilePathList();
        }

        new AssemblyHelper().resourceDispatch();
    }

    /**
     * Get assembly.xml root element.
     *
     * @return root element
     */
    private static Element getRoot() {
        // The file is parsed again on each call, so each step sees what the previous flush wrote
        // to disk.
        SAXReader reader = new SAXReader();
        Document document = null;
        try {
            document = reader.read(ASSEMBLY_PATH);
        } catch (DocumentException e) {
            e.printStackTrace();
        }
        return document.getRootElement();
    }

    /**
     * Resource distribution
     */
    public void resourceDispatch() {
        // svn modify path
        Set<String> mvnFilePathList = svnFilePathHandle(bePackFilePathList);

        // create and write assemble template file
        flushAssemblyFile();

        // opt assemble file for increment pack
        optAssemblyXML(mvnFilePathList);

        // add <include>None</include> to <includes> is empty.
        addNoneIncludeElement();
    }

    /**
     * Handle svn file path.
     *
     * @param svnFilePaths original svn file path.
     * @return to be include file paths.
     */
    public Set<String> svnFilePathHandle(List<String> svnFilePaths) {
        // A set, so a path reported several times is packed once.
        Set<String> mvnFilePathSet = new HashSet<String>();
        int count = 0;
        System.out.println("============== FILES TO BE PACKAGE ============= ");

        StringBuffer mvnFilePathBuffer = new StringBuffer();

        Set<String> excludeFileSet = new IncrePackAnalyzer(INCRE_PACK_PATHS).getExcludeFileSet();
        for (String svnFilePath : svnFilePaths) {
            // Filter file paths, only handle maven project
            if (!svnFilePath.contains(projectName)) {
                // The first occurrence of the project name is the cut point: for project "proj",
                // "/trunk/proj/src/main/webapp/js/a.js" becomes "/src/main/webapp/js/a.js",
                // keeping the leading slash.
                continue;
            }
            //Gets include file paths.
            int projectNameIndex = svnFilePath.indexOf(projectName);
            svnFilePath = svnFilePath.substring(projectNameIndex + projectName.length());

            // Exclude entries must equal this cut form exactly, leading slash included.
            if (excludeFileSet.contains(svnFilePath)) {
                continue;
            }

            mvnFilePathSet.add(svnFilePath);
            // Numbering starts at 1 and counts only paths that pass both filters.
            mvnFilePathBuffer.append(++count + ". " + svnFilePath + LINE_SEPARATOR);
        }

        // The README is written before the assembly template because the template's README fileSet
        // packs target/README.txt.
        genReadMe(mvnFilePathBuffer.toString());
        System.out.println(mvnFilePathBuffer.toString());

        return mvnFilePathSet;
    }

    /**
     * Opt assembly.xml
     *
     * @param mvnFilePathSet to be include file paths
     */
    private void optAssemblyXML(Set<String> mvnFilePathSet) {
        // The loop below removes handled paths from mvnFilePathSet, which cannot be done while
        // iterating over it. The copy is refilled for each fileSet, so a later fileSet sees only
        // the paths still left.
        Set<String> copyMVNFilePathSet = new HashSet<String>();

        Element root = getRoot();

        Element idNode = root.element("id");
        idNode.setText(packSerialNumber);

        Element fileSetsNode = root.element("fileSets");
        Iterator<Element> fileSets = fileSetsNode.elementIterator();
        while (fileSets.hasNext()) {

            copyMVNFilePathSet.clear();
            copyMVNFilePathSet.addAll(mvnFilePathSet);

            Element fileSetNode = fileSets.next();
            Element directoryNode = fileSetNode.element("directory");
            // A fileSet without <directory> keeps "", which matches neither branch below, so it
            // gets no includes here.
            String directoryValue = "";
            if (directoryNode != null) {
                directoryValue = directoryNode.getStringValue();
            }
            Element includesNode = fileSetNode.element("includes");
            for (String mvnFilePath : copyMVNFilePathSet) {
                // Replace the '\' to '/', For windows.
                mvnFilePath = mvnFilePath.replaceAll("\\\\", "/");
                // Java sources are mapped to compiled classes only in the fileSet whose directory
                // is exactly "target/classes/". In any other fileSet, a .java path falls through
                // to the directory match.
                if (mvnFilePath.contains(".java") && directoryValue.equals("target/classes/")) {
                    String javaFileSubPath = "src/main/java/";

                    // begin with src/main/java/**/**.java
                    String compileClassPath = mvnFilePath.substring(mvnFilePath.indexOf(javaFileSubPath) + javaFileSubPath.length());
                    compileClassPath = compileClassPath.replace(".java", ".class");
                    Element exactFileEl = createIncludeElement(compileClassPath);
                    includesNode.add(exactFileEl);

                    // handle sonclass.
                    compileClassPath = compileClassPath.replace(".class", "$*.class");
                    Element mixedFileEl = createIncludeElement(compileClassPath);
                    includesNode.add(mixedFileEl);

                    // The removed string is the slash-normalised path, so it matches the set entry
                    // when the path had no backslashes.
                    mvnFilePathSet.remove(mvnFilePath);
                } else {
                    // contains, not startsWith, so the directory may appear anywhere in the path.
                    if (StringUtils.isNotEmpty(directoryValue) && mvnFilePath.contains(directoryValue)) {

                        // The +1 skips the leading slash left by the cut. For example, with
                        // "src/main/webapp/" (16 chars), "/src/main/webapp/js/a.js" becomes
                        // substring(17), which is "js/a.js".
                        mvnFilePath = mvnFilePath.substring(directoryValue.length() + 1);

                        Element fileEl = createIncludeElement(mvnFilePath);

                        includesNode.add(fileEl);
                        mvnFilePathSet.remove(mvnFilePath);
                    }
                }
            }
        }

        // flush assembly.xml
        flush(root);
    }

    /**
     * create include's element. <include>xxx</include>
     *
     * @param text include path
     * @return include's element.
     */
    public Element createIncludeElement(String text) {
        Element element = DocumentHelper.createElement("include");
        // trimToEmpty turns null into "" and strips surrounding whitespace.
        element.setText(StringUtils.trimToEmpty(text));
        return element;
    }

    /**
     * Assemble template file.
     */
    private void flushAssemblyFile() {
        File assemblyFile = new File(ASSEMBLY_PATH);
        try {
            // append is false, so each run replaces the previous descriptor with the bare
            // template.
            FileUtils.writeStringToFile(assemblyFile, AssemblyTemplate.ASSEMBLY_TEMPLATE, "UTF-8", false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Generate a README.
     *
     * @param increPackFileStr Incremental package path
     */
    private void genReadMe(String increPackFileStr) {

        File increPackFile = new File(READ_ME_PATH);
        try {
            // svnKitUtils is set only in svn mode, and the same check guards its use here.
            if(packType.equalsIgnoreCase("svn")){
                increPackFileStr = increPackFileStr
                                   + LINE_SEPARATOR
                                   + "---------------------------------------------"
                                   + LINE_SEPARATOR + "SVN HISTORIC INFO FROM " + svnKitUtils.getStartRevision() + " TO " + svnKitUtils.getEndRevision()
                                   + svnKitUtils.getHistoricInfo()
                                   + LINE_SEPARATOR;
            }
            // The README is written in GBK, while assembly.xml is written in UTF-8.
            FileUtils.writeStringToFile(increPackFile, increPackFileStr, "GBK", false);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * <include>None</include> add to <includes></includes>
     * when <includes></includes> is empty.
     */
    private void addNoneIncludeElement() {
        Element root = getRoot();

        Element fileSetsNode = root.element("fileSets");
        Iterator<Element> fileSets = fileSetsNode.elementIterator();
        while (fileSets.hasNext()) {
            Element fileSetNode = fileSets.next();
            Element includesNode = fileSetNode.element("includes");
            List<Element> includeList = includesNode.elements();
            // This ensures every includes element has at least one pattern. "None" matches only a
            // file of that name.
            if (includeList.isEmpty()) {
                includesNode.add(createIncludeElement("None"));
            }
        }

        flush(root);
    }

    /**
     * Flush assemble.xml
     */
    public void flush(Element root) {
        // The whole owning document is written, so any element of it can be passed in.
        Document document = root.getDocument();

        File file = new File(ASSEMBLY_PATH);
        //格式化xml
        OutputFormat format = OutputFormat.createPrettyPrint();
        format.setEncoding("UTF-8");
        XMLWriter writer = null;
        try {
            // The stream encoding matches the encoding declared by the format in the XML header.
            writer = new XMLWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"), format);
            writer.write(document);
            writer.flush();
            writer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
