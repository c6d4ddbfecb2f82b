<?xml version="1.0" encoding="UTF-8"?>
<!-- Ids.xml of a scope: one counter for all types, starting in the range of the layer's level. -->
<xsl:stylesheet version="3.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
        xmlns:xs="http://www.w3.org/2001/XMLSchema" exclude-result-prefixes="xs">
    <xsl:output method="xml" indent="yes"/>
    <xsl:param name="Layer"/>
    <xsl:param name="LayerLevel"/>
    <xsl:template match="/">
        <Ids layer="{$Layer}" layerLevel="{$LayerLevel}" next="{xs:integer($LayerLevel) * 10000000 + 1}"/>
    </xsl:template>
</xsl:stylesheet>
