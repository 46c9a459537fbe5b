<?xml version="1.0" encoding="UTF-8"?>
<!-- Converts a licence key of format 1, whose actions name their module, feature and mode in
     attributes, to the current format, where they stand in a references element. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">

    <xsl:template match="@*|node()">
        <xsl:copy>
            <xsl:apply-templates select="@*|node()"/>
        </xsl:copy>
    </xsl:template>

    <xsl:template match="/license_key/@version">
        <xsl:attribute name="version">2</xsl:attribute>
    </xsl:template>

    <xsl:template match="action">
        <action type="{@type}">
            <xsl:apply-templates select="node()"/>
            <xsl:if test="@module|@feature|@mode">
                <references>
                    <xsl:for-each select="@module|@feature|@mode">
                        <ref type="{local-name()}"><xsl:value-of select="."/></ref>
                    </xsl:for-each>
                </references>
            </xsl:if>
        </action>
    </xsl:template>

</xsl:stylesheet>
