<?xml version="1.0" encoding="UTF-8"?>
<!-- core/Extension.java of the extension of solution $Solution. -->
<xsl:stylesheet version="3.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform" expand-text="yes">
    <xsl:output method="text"/>
    <xsl:param name="Layer"/>
    <xsl:param name="Solution"/>
    <xsl:template match="/">package {$Solution}.layers.{$Layer}.core;

public class Extension {{
}}
</xsl:template>
</xsl:stylesheet>
