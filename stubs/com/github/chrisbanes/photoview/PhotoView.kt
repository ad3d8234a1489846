// Stand-in for PhotoView (com.github.chrisbanes:PhotoView), which no registry reached here serves:
// an ImageView that shows what it is given, without the library's pinch zoom.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Only the inflation constructor exists here, while the library also offers a Context-only one.
 */
class PhotoView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs)
