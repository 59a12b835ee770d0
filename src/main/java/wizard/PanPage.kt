/*
 * Pan step: shows the controller's shared message label with two translated instruction lines
 * while running, and hides it again on stop.
 */
package wizard

import i18n.Translator

class PanPage(host: WizardController) : Page(host, Page.PageType.PAN, Translator.translate("Pan and Crop")) {
    override fun onStart() {
        getHost().messageLabel.setVisible(true)
        // trimIndent removes the common indentation so both lines appear without leading spaces.
        getHost().messageLabel.getTextField().setText("""
            ${Translator.translate("Arrange the landscape on the screen")}
            ${Translator.translate("Zoom with your fingers")}
            """.trimIndent()
        )
    }

    override fun onStop() {
        getHost().messageLabel.setVisible(false)
    }
}
