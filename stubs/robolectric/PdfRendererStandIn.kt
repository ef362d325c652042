// Stand-in for Android's PDF renderer (android.graphics.pdf.PdfRenderer and its Page), whose native part
// the host, Robolectric, lacks: Robolectric shadows with the members the PDF box calls. It reads the file
// it is given (uncompressed objects only): the pages are the page tree's leaves, each sized by its MediaBox
// (its own or a parent's) in points. A page renders as one solid light grey sheet, none of its content.
// Compiled with the tests (it needs Robolectric's API) and registered for every run in robolectric.properties.
package stubs

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.io.FileInputStream
import java.io.IOException
import kotlin.math.abs
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfRenderer::class)
class PdfRendererStandIn {
    @RealObject
    private lateinit var renderer: PdfRenderer
    private lateinit var input: ParcelFileDescriptor
    /** Each page's width and height in points. */
    internal lateinit var pageSizes: List<Pair<Int, Int>>

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        this.input = input
        val text = FileInputStream(input.fileDescriptor).readBytes().toString(Charsets.ISO_8859_1)
        if (!text.startsWith("%PDF-")) throw IOException("file not in PDF format or corrupted")
        val objects = Regex("""(\d+)\s+\d+\s+obj\b(.*?)\bendobj""", RegexOption.DOT_MATCHES_ALL)
            .findAll(text).associate { it.groupValues[1] to it.groupValues[2] }
        fun ref(dictionary: String?, key: String) =
            dictionary?.let { Regex("""/$key\s+(\d+)\s+\d+\s+R""").findAll(it).lastOrNull()?.groupValues?.get(1) }
        fun leaves(id: String?): List<String> {
            val node = objects[id] ?: return emptyList()
            if (!Regex("""/Type\s*/Pages\b""").containsMatchIn(node)) return listOf(id!!)
            val kids = Regex("""/Kids\s*\[([^\]]*)]""").find(node)?.groupValues?.get(1) ?: return emptyList()
            return Regex("""(\d+)\s+\d+\s+R""").findAll(kids).flatMap { leaves(it.groupValues[1]) }.toList()
        }
        fun mediaBox(id: String?): List<Float>? = objects[id]?.let { node ->
            Regex("""/MediaBox\s*\[([^\]]*)]""").find(node)?.groupValues?.get(1)
                ?.trim()?.split(Regex("""\s+"""))?.map { it.toFloat() } ?: mediaBox(ref(node, "Parent"))
        }
        pageSizes = leaves(ref(objects[ref(text, "Root")], "Pages")).map { page ->
            val box = mediaBox(page)?.takeIf { it.size == 4 } ?: throw IOException("file not in PDF format or corrupted")
            abs(box[2] - box[0]).toInt() to abs(box[3] - box[1]).toInt()
        }
        if (pageSizes.isEmpty()) throw IOException("file not in PDF format or corrupted")
    }

    @Implementation
    protected fun getPageCount(): Int = pageSizes.size

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page {
        if (index !in pageSizes.indices) throw IllegalArgumentException("Invalid page index")
        return ReflectionHelpers.callConstructor(
            PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, renderer),
            ClassParameter.from(Int::class.javaPrimitiveType, index),
        )
    }

    @Implementation
    protected fun close() = input.close()
}

@Implements(PdfRenderer.Page::class)
class PdfRendererPageStandIn {
    private var width = 0
    private var height = 0

    @Implementation
    protected fun __constructor__(renderer: PdfRenderer, index: Int) {
        val size = Shadow.extract<PdfRendererStandIn>(renderer).pageSizes[index]
        width = size.first
        height = size.second
    }

    @Implementation
    protected fun getWidth(): Int = width

    @Implementation
    protected fun getHeight(): Int = height

    @Implementation
    protected fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) =
        destination.eraseColor(0xFFD0D0D0.toInt())

    /** Nothing is held per page. */
    @Implementation
    protected fun close() {}
}
