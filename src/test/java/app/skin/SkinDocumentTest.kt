package app.skin

import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class SkinDocumentTest {
    private val json = Json { ignoreUnknownKeys = true }
    private val style = """{"backgroundColor":"#FFFFFF","backgroundOpacity":1,"textColor":"#000000","radiusDp":6,"borderColor":"#DDDDDD","borderWidthDp":0,"shadowColor":"#000000","shadowOpacity":0.2,"shadowElevationDp":1,"pressedOverlayColor":"#000000","pressedOverlayOpacity":0.1}"""
    private val document = """{
        "surfaces":{"keyboard":{"color":"#223344","background":{"asset":"images/bg.png","scale":"fit","opacity":0.8}},"voice":{"inheritKeyboard":true,"color":"#223344"}},
        "typography":{"sizePercent":100,"weight":400,"italic":false,"letterSpacingSp":0},
        "keyStyles":{"base":$style,"function":$style,"accent":$style},
        "roleOverrides":{"voice.mic":{"mode":"iconLabel","iconAsset":"icons/mic.png","iconPlacement":"start"}},
        "candidateIcons":{"clipboard":{"iconAsset":"icons/clip.png","iconScalePercent":90}},
        "operationControls":{"toolbar":{"off":{"textColor":"#999999"},"on":{"textColor":"#FF4F1F"}}},
        "keyVisualOverrides":{"pinyin26.enter":{"background":{"asset":"keys/enter.png"}}},
        "layout":{"keyboardHeightPercent":110,"keyInsetHorizontalDp":3,"keyInsetVerticalDp":4}
    }"""

    @Test
    fun skinDocumentIsRead() {
        val doc = json.decodeFromString(SkinDocument.serializer(), document)
        assertEquals("images/bg.png", doc.surfaces.keyboard.background!!.asset)
        assertEquals(ScaleType.FIT, doc.surfaces.keyboard.background!!.scale)
        assertEquals(ElementKind.ICON_LABEL, doc.roleOverrides.getValue("voice.mic").mode)
        assertEquals(KeyAlignment.START, doc.roleOverrides.getValue("voice.mic").iconPlacement)
        assertEquals(90, doc.candidateIcons.getValue("clipboard").iconScalePercent)
        assertEquals("#FF4F1F", doc.operationControls.getValue("toolbar").on.textColor)
        assertEquals("keys/enter.png", doc.keyVisualOverrides.getValue("pinyin26.enter").background!!.asset)
        assertEquals(110, doc.layout.keyboardHeightPercent)
        // The hand-written serializer reads the same document to the same value.
        assertEquals(doc, json.decodeFromString(SkinDocumentSerializer, document))
    }

    @Test
    fun documentMissingARequiredPartIsRefused() {
        val withoutLayout = document.replace(""""layout":""", """"unusedLayout":""")
        assertTrue(runCatching { json.decodeFromString(SkinDocument.serializer(), withoutLayout) }.isFailure)
        val withoutWeight = document.replace(""""weight":400,""", "")
        assertTrue(runCatching { json.decodeFromString(SkinDocumentSerializer, withoutWeight) }.isFailure)
    }
}
