package com.cytelin.youfool.increpack;

/**
 * AssemblyTemplate.
 *
 */
public class AssemblyTemplate {

    /*
        assemble template file for jenkins project.
        Jenkins maven project, maybe is javaee web project.
        So, the assembly.xml is there are two layers for packaging three-tier structure(java、lib、static resources,like js,css or image).
     */
    public static final String ASSEMBLY_TEMPLATE =
            "<assembly>\n" +
            "  <!--Pack Serial Number-->\n" +
            "  <id>None</id>\n" +
            "  <!--pack type-->\n" +
            "  <formats>\n" +
            "    <format>zip</format>\n" +
            "  </formats>\n" +
            "  <!--lib-->\n" +
            "  <!--<dependencySets>-->\n" +
            "  <!--<dependencySet>-->\n" +
            "  <!--<useProjectArtifact>true</useProjectArtifact>-->\n" +
            "  <!--<outputDirectory>gaos-assignment-1.0-SNAPSHOT/WEB-INF/lib</outputDirectory>-->\n" +
            "  <!--</dependencySet>-->\n" +
            "  <!--</dependencySets>-->\n" +
            "  <fileSets>\n" +
            "    <!--java-->\n" +
            "    <fileSet>\n" +
            "      <outputDirectory>/WEB-INF/classes</outputDirectory>\n" +
            "      <directory>target/classes/</directory>\n" +
            "      <includes>\n" +
            "      </includes>\n" +
            "    </fileSet>\n" +
            "\n" +
            "    <!-- README -->\n" +
            "    <fileSet>\n" +
            "      <outputDirectory>/</outputDirectory>\n" +
            "      <directory>target/</directory>\n" +
            "      <includes>\n" +
            "        <include>README.txt</include>\n" +
            "      </includes>\n" +
            "    </fileSet>\n" +
            "\n" +
            "    <!-- static file -->\n" +
            "    <!--resources-->\n" +
            "    <fileSet>\n" +
            "      <outputDirectory>/WEB-INF/classes</outputDirectory>\n" +
            "      <directory>src/main/resources/</directory>\n" +
            "      <includes>\n" +
            "      </includes>\n" +
            "    </fileSet>\n" +
            "    <!-- webapp -->\n" +
            "    <fileSet>\n" +
            "      <outputDirectory>/</outputDirectory>\n" +
            "      <directory>src/main/webapp/</directory>\n" +
            "      <includes>\n" +
            "      </includes>\n" +
            "    </fileSet>\n" +
            "  </fileSets>\n" +
            "</assembly>";
}
