/*
 * fillPdf sets this view's Compose content to ComponentDetailPdf with the given values.
 * PdfDetailModel.print receives this view.
 */
package component.editor

import android.content.Context
import ru.veldabex.telvitro.ui.PdfComposeView

class ComponentDetailPdfView constructor(
  context: Context,
) : PdfComposeView(context) {

  fun fillPdf(
    title: String,
    imageUrl: String?,
    quantity: String,
    unit: String,
    price: String,
    note: String?,
  ) {
    setContent {
      ComponentDetailPdf(title, imageUrl, quantity, unit, price, note)
    }
  }
}
