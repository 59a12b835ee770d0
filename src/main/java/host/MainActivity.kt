package host

import android.app.Activity
import android.content.pm.ApplicationInfo
import android.os.Bundle
import app.StageContext
import app.net.download.NetworkStatus
import app.spine.VillageLandscape2
import assets.Assets
import device.DeviceInfo
import landscapecontext.LandscapeContext
import rs.lib.mp.pixi.MpPixiRenderer
import ui.landscape.LandscapeModel
import ui.landscape.LandscapeModel.Mode
import ui.landscape.LandscapePanelController
import ui.landscape.LocationSession
import util.Environment
import w5.Logger
import yo.lib.mp.model.YoModel

/**
 * The phone launcher: loads the options, puts the landscape window's screen on the renderer's stage,
 * gives the wizard its pages (horizon, then pan), makes the panel controller's edit action start it,
 * joins the header's primary button (in regular mode) to that action and the back press to the wizard,
 * opens a location session for the landscape, shows the village landscape in the landscape view, then
 * runs the frame loop. Destroying it detaches the village.
 */
class MainActivity : Activity() {
    lateinit var renderer: MpPixiRenderer
    lateinit var landscapeWindow: LandscapeModel
    lateinit var panelController: LandscapePanelController
    lateinit var locationSession: LocationSession
    lateinit var landscape: VillageLandscape2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Assets, options and the network monitor are set up before any screen is built.
        Assets.init(this)
        YoModel.load(this)
        NetworkStatus.Monitor.init(this)
        renderer = MpPixiRenderer(this)
        // The renderer's view becomes the whole content of the activity.
        setContentView(renderer.view)
        val window = StageContext(renderer).getLandscapeModel()
        landscapeWindow = window
        window.onOrganizerRequest.add { Logger.i(TAG, "organizer requested") }
        val screen = window.getView().getScreen()
        // isBallVisible reads this flag. Debug here means a debuggable app build, not a debug
        // device.
        Environment.isDebug = applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
        landscape = VillageLandscape2(LandscapeContext(renderer))
        landscape.attach(screen.getLandscapeController().getLandscapeView())
        val wizard = window.getWizardController()
        wizard.pages = arrayOf(wizard.horizonPage, wizard.panPage)
        panelController = LandscapePanelController(window)
        // The panel's edit action opens the wizard.
        panelController.onEdit = {
            wizard.start()
            wizard.next()
        }
        // The screen goes on stage only after the wizard and panel are wired.
        renderer.stage.addChild(screen)
        val header = screen.header
        // On a TV the right button is primary, elsewhere the left one.
        val primary = if (DeviceInfo.isLeftButtonPrimary()) header.leftButton else header.rightButton
        // A click outside regular mode does nothing.
        primary.onClick.add { if (window.getMode() == Mode.REGULAR) panelController.onEdit() }
        locationSession = LocationSession("landscape")
        // The frame loop starts last, once everything is attached.
        renderer.start()
        Logger.i(TAG, "started")
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        // Back steps through the wizard. The activity handles it normally only when previous()
        // returns false.
        if (!landscapeWindow.getWizardController().previous()) super.onBackPressed()
    }

    override fun onDestroy() {
        // Teardown undoes onCreate: the village first, then the renderer and the location session.
        landscape.detach()
        renderer.stop()
        locationSession.release()
        super.onDestroy()
    }

    companion object {
        const val TAG = "MainActivity"
    }
}
