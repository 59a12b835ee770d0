/*
 * Holds one replaceable callback property per landscape panel event, so the panel reads state and
 * reports actions through whatever lambdas the owner assigns. Most defaults do nothing or return
 * false, but onApply has real default behavior, driven through window.
 */
package ui.landscape

import rs.lib.mp.RsError
import yo.lib.mp.model.YoModel
import yo.lib.mp.model.options.GeneralOptions
import yo.lib.mp.model.ui.LandscapeOrganizerResult

class LandscapePanelController(
  val window: LandscapeModel,
) {
  var visible: () -> Boolean = { false }
  var onDismiss: () -> Unit = {}
  var onShow: () -> Unit = {}

  var onItemSelected: (index: Int, item: PanelItem) -> Unit = { _, _ -> }
  var onEdit: () -> Unit = {}
  var applyEnabled: () -> Boolean = { false }
  /**
   * The default first records the tap, then applies YoModel.options, and only then opens the
   * organizer; replacing this lambda drops all three steps.
   */
  var onApply: () -> Unit = {
    GeneralOptions.landscapeButtonTapped()
    YoModel.options.apply()
    window.showOrganizer()
  }
  var onSave: () -> Unit = {}
  var onCancel: () -> Unit = {}
  var onHelp: () -> Unit = {}
  /**
   * The handler receives url, data and a result callback; the default ignores them, so onResult is
   * never called.
   */
  var onOrganizerRequest: (
    url: String,
    data: Map<String, Any?>,
    onResult: (LandscapeOrganizerResult) -> Unit,
  ) -> Unit = { _, _, _ -> }
  var onReset: () -> Unit = {}
  var onError: (RsError) -> Unit = {}
  var onRunnable: (Runnable) -> Unit = { TODO() }
  var onSelectAll: () -> Unit = { TODO() }
  var onRefresh: () -> Unit = {}
  var onClose: () -> Unit = {}
  var onMessage: (message: String) -> Unit = { TODO() }
  var onPrevious: () -> Unit = { TODO() }
  var onNext: () -> Unit = {}
  var onMoveUp: () -> Unit = {}
  var onMoveDown: () -> Unit = {}
  var onDelete: () -> Unit = {}
  var onNameChanged: (String) -> Unit = {}
  var onPair: (ip: String, pin: String) -> Unit = { _, _ -> TODO() }
  var onFinish: () -> Unit = {}
  /**
   * By default every url, login and apiKey combination counts as valid.
   */
  var isValidInput: (url: String, login: String, apiKey: String) -> Boolean = { _, _, _ -> true }
  var onRemove: () -> Unit = { TODO() }
}
