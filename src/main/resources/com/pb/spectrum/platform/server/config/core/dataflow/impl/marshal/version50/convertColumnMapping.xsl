<?xml version="1.0" encoding="UTF-8"?>
<!--
  Turns the column mappings of one schema_version 5.0 channel into the settings of a single
  columnMapping field transformer.

  ChannelDefinitionUnmarshaller50 applies this stylesheet to the channel element (a DOMSource of
  that element, so the source tree holds only the channel) and keeps the result, written out as
  text, as the transformer's settings.

  Input, the 5.0 channel:

    <channel id="...">
      <column_mappings>
        <column_mapping>
          <original_name>Name</original_name>
          <new_name>CustomerName</new_name>
        </column_mapping>
        ...
      </column_mappings>
    </channel>

  Output, one element holding every mapping of the channel in document order, each in the form
  ColumnMappingDefinitionUnmarshaller reads (original_name and new_name children):

    <column_mappings>
      <column_mapping>
        <original_name>Name</original_name>
        <new_name>CustomerName</new_name>
      </column_mapping>
      ...
    </column_mappings>

  Several column_mappings blocks in one channel are merged into that single element. A name
  written as an attribute of column_mapping instead of a child element is taken as well. Values
  are copied as they are, without trimming; a name that is missing is left out. The stylesheet is
  self-contained: no imports, includes or document() calls, and nothing that raises a warning
  (the error listener treats a warning as fatal).
-->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

    <xsl:output method="xml" encoding="UTF-8" indent="no" omit-xml-declaration="yes"/>

    <!-- The root of the source tree; the channel itself when a processor starts at the element
         handed to it rather than at a root above it. -->
    <xsl:template match="/ | channel">
        <column_mappings>
            <xsl:apply-templates select="descendant::column_mappings/column_mapping"/>
        </column_mappings>
    </xsl:template>

    <xsl:template match="column_mapping">
        <column_mapping>
            <!-- A name that is missing stays missing, so it reads back as null, not as "". -->
            <xsl:if test="original_name | @original_name">
                <original_name>
                    <xsl:value-of select="(original_name | @original_name)[1]"/>
                </original_name>
            </xsl:if>
            <xsl:if test="new_name | @new_name">
                <new_name>
                    <xsl:value-of select="(new_name | @new_name)[1]"/>
                </new_name>
            </xsl:if>
        </column_mapping>
    </xsl:template>

</xsl:stylesheet>
