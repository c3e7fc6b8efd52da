<cfset shopName = "Corner">
<cfxml variable="doc"><cfoutput><shop name="#shopName#"><item id="1">Apple</item><item id="2">Pear</item><note>fresh</note></shop></cfoutput></cfxml>
<cfset cs = XmlParse("<Box><Lid>up</Lid></Box>", true)>
<cfoutput>#doc.shop.XmlAttributes.name#|#doc.shop.item[2].XmlText#|#doc.XmlRoot.item.XmlAttributes.id#|#ArrayLen(doc.shop.item)#|<cfloop index="i" from="1" to="#ArrayLen(doc.shop.XmlChildren)#">#doc.shop.XmlChildren[i].XmlName#=#doc.shop.XmlChildren[i].XmlText#,</cfloop>|#cs.Box.Lid.XmlText#|#IsDefined("cs.box")#|#doc#</cfoutput>
