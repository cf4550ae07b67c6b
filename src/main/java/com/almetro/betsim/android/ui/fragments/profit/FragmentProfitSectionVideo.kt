package com.almetro.betsim.android.ui.fragments.profit

import android.content.Context
import android.os.Bundle
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.almetro.betsim.android.R
import com.almetro.betsim.android.data.network.services.firestore.UserActivityFirestoreService
import com.almetro.betsim.android.extensions.gone
import com.almetro.betsim.android.extensions.visible
import com.almetro.betsim.android.lib.qualifers.RequireViewModel
import com.almetro.betsim.android.lib.tasks.LoadImageFromRefFirebaseTask
import com.almetro.betsim.android.lib.user.UserActivity
import com.almetro.betsim.android.lib.utils.Util
import com.almetro.betsim.android.ui.dialogs.modalview.MessageProfitModalViewDialog
import com.almetro.betsim.android.ui.fragments.BaseFragment
import com.almetro.betsim.android.ui.helpers.Notify
import com.almetro.betsim.android.ui.helpers.ViewElement
import com.almetro.betsim.android.viewmodel.fragment.FragmentProfitSectionVideoViewModel

import kotlin.math.ceil
import kotlin.math.floor

/**
 * Esta clase permite gestionar la reproducción de anuncios en formato video. Al usuario
 * que visualice estos videos le serán otorgadas monedas virtuales.
 */
@RequireViewModel(FragmentProfitSectionVideoViewModel::class)
class FragmentProfitSectionVideo :
    BaseFragment<FragmentProfitSectionVideoViewModel>(),
    OnUserEarnedRewardListener {

    private val BACKGROUND_REF = "images/decorators/section_video_background-min.png"
    private val adUnit = "ca-app-pub-0000000000000000/0000000000"
    lateinit var contextActivity: Context
    lateinit var rewardedVideoAd: RewardedAd
    /**
     * ## isVideoAvailable
     * Esta variable identifica la disponibilidad del boton (btn_video) para cargar el video correspondiente.
     * Si su valor es **true** se entiende que el boton esta habilitado para ser utilizado.
     * Si su valor es **false** se entiende que no es posible hacer uso del boton.
     *
     * Cuando el boton está habilitado se podría decir que el temporizador asociado esta en "cero" o "finalizado" y
     * ya se puede iniciar un nuevo video.
     */
    var isVideoAvailable: Boolean = false //Indica es posible reproducir un video al presionar el boton
    /**
    ## isVideoBonusAvailable
    Esta variable identifica el estado del boton **btn_video_bonus** esto quiere decir que es posible
    visualizar un video principal y luego cargar otro video como bonus.
     */
    var isVideoBonusAvailable : Boolean = false
    /**
     * ## currentVideoProviderId
     * Establece cual es el proveedor de anuncios a cargar.
     *
     * Este valor es fundamental para cargar los anuncios en formato video desde la plataforma correspondiente. Por tanto debe ser correctamente asignado el valor usado al momento de llamar el método ***onClickButtonProfitVideo*** y ***onClickButtonVideoBonus***.
     */
    var currentVideoProviderId : String = "admob"
    /**
     * ## checkListVideoMain
     * Esta es una lista chequeo de las condiciones que deben cumplirse para añadir las recompensas obtenidas al ver
     * un anuncio de tipo video con el botón **btn_video**.
     *
     * Para este bloque son tres las condiciones que debe validarse. En caso de que no se cumplan alguna de las confiones
     * se deberá enviar a la cola de correspondiente **FirebaseCrashlytics** indicando el paso que fallo y junto con
     * el usuario al cual se hace la referencia.
     */
    var checkListVideoMain : MutableMap<Step, Boolean> = mutableMapOf(
        Pair(Step.COUNTDOWN_IS_FINISHED, false),
        Pair(Step.TIME_ACTIVITY_IS_FINE, false),
        Pair(Step.VIDEO_STARTED, false),
    )

    /**
     * ## checkListVideoBonus
     * Esta lista el equivalente a ***checkListVideoMain***; la diferencia esta en que solo aplica para el bloque bonus
     * cuando se usa el boton **btn_video_bonus**.
     */
    var checkListVideoBonus : MutableMap<Step, Boolean> = mutableMapOf(
        Pair(Step.COUNTDOWN_IS_FINISHED, false),
        Pair(Step.TIME_ACTIVITY_IS_FINE, false),
        Pair(Step.VIDEO_STARTED, false),
    )




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Kept for the warning modal shown from onUserEarnedReward, which may run while the ad is
        // on screen.
        contextActivity = baseActivity
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return  inflater.inflate(R.layout.fragment_profit_section_video, container, false)
    }

    override fun onViews() {
        // ### Hide intro
        requireView().findViewById<ConstraintLayout>(R.id.fragmentSectionVideoIntro)?.gone()
        if (requireView().findViewById<ImageView>(R.id.fragmentSectionVideoImage) != null) LoadImageFromRefFirebaseTask(
            requireView().findViewById<ImageView>(R.id.fragmentSectionVideoImage),
            BACKGROUND_REF
        ).execute()
        if (requireView().findViewById<ImageView>(R.id.fragmentSectionVideoBackground) != null) LoadImageFromRefFirebaseTask(
            requireView().findViewById<ImageView>(R.id.fragmentSectionVideoBackground),
            BACKGROUND_REF
        ).execute()

        // Both checklists are rebuilt each time the views are set up, so steps recorded before do
        // not carry over.
        initCheckListVideoMain()
        initCheckListVideoBonus()
        renderData()
    }

    override fun onListener() {
        // ### Detecta el evento click sobre el "IntroLayer"
        requireView().findViewById<ConstraintLayout>(R.id.fragmentSectionVideoIntro)?.setOnClickListener {

            // A tap on the intro starts a video only when the countdown has finished. The intro is
            // animated away in either case.
            if (isVideoAvailable) {
                onClickButtonProfitVideo()
            }
            ViewElement.animateViewRightToLeft(requireView().findViewById<ConstraintLayout>(R.id.fragmentSectionVideoIntro))
        }
        // ### Control del evento click sobre el boton "btn_video"
        requireView().findViewById<Button>(R.id.btn_video)?.setOnClickListener {
            onClickButtonProfitVideo()
        }

        // ### Control del evento click sobre el boton "btn_video_bonus"
        requireView().findViewById<Button>(R.id.btn_video_bonus)?.setOnClickListener {
            onClickButtonVideoBonus()
        }

    }

    override fun onResponse() {
        // ### Respuesta al abono de monedas obtenidas por video
        viewModel.onResponseUserBankBonusAdded { bonusAdded, providerId ->
            // ### Registra el resultado en la colección especial de Firebase usando esta clase "UserActivityFirestoreService"
            UserActivityFirestoreService.add(
                UserActivity(
                    UserActivity.Type.ProfitCoinsByVideoAd(
                        bonusAdded.toInt(),
                        providerId
                    )
                )
            )
            // ### Se indica al usuario mediante un modal simple que se realizó el abono correctamente
            MessageProfitModalViewDialog(
                baseActivity,
                bonusAdded.toInt()
            ).setMessage(
                baseActivity.getString(R.string.msg_profit_video_success)
            ).build().show()
            // ### Actualiza el texto descriptivo del video
            renderData()
        }
        // ### Detecta cambio en el temporizador
        viewModel.countDownLiveData.observe(this) { countDown ->
            if (countDown != null) {
                // The countdown value is in seconds and is shown on the main button as mm:ss.
                requireView().findViewById<Button>(R.id.btn_video)?.text = getTimeFormat(countDown.toInt())
            }
        }
        // ### Detecta cuando el temporizador llegó a cero o finalizó
        viewModel.isFinishCountDownLiveData.observe(this) { watched ->
            enableButtonVideo(watched ?: false)

            // ### Se actualiza el status del paso #1 "contador" (Temporizador) del checklist asociado al bloque MAIN
            checkListVideoMain[Step.COUNTDOWN_IS_FINISHED] = (watched ?: false)
            // ### Se actualiza el status del paso #1 "contador" (Temporizador) del checklist asociado al bloque BONUS
            checkListVideoBonus[Step.COUNTDOWN_IS_FINISHED] = (watched ?: false)
        }
    }

    override fun onPause() {
        super.onPause()

        // ### Resetear temporizador en caso de que el usuario abandone el video
        if (isVideoAvailable && isVideoBonusAvailable) {
            if (currentVideoProviderId == "admob") {
                viewModel.resetCountDown()
                showVideoMainButton()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // ### Resetear temporizador en caso de que el usuario abandone el video
        if (isVideoAvailable) {
            // Leaving the screen while the main button is enabled restarts the countdown.
            if (currentVideoProviderId == "admob") viewModel.resetCountDown()
        }
    }

    /**
     * Este método permite inicializar la lista de validación para el flujo de creditos
     * obtenidos por videos especiales.
     */
    private fun initCheckListVideoMain() {
        checkListVideoMain = mutableMapOf(
            Pair(Step.COUNTDOWN_IS_FINISHED, false),
            Pair(Step.TIME_ACTIVITY_IS_FINE, false),
            Pair(Step.VIDEO_STARTED, false),
        )
    }

    /**
     * Este método permite inicializar la lista de validación para el flujo de creditos
     * obtenidos por videos especiales.
     *
     * Esta misma lista cumple funciones especiales cuando se genera una recarga de monedas
     * desde el bloque **btn_video_bonus**.
     */
    private fun initCheckListVideoBonus() {
        checkListVideoBonus = mutableMapOf(
            Pair(Step.COUNTDOWN_IS_FINISHED, false),
            Pair(Step.TIME_ACTIVITY_IS_FINE, false),
            Pair(Step.VIDEO_STARTED, false),
        )
    }


    /**
     * ## renderData()
     *
     * Esta metoodo se encarga de actualizar el texto descriptivo sobre el video
     * usando el valor de la recompensa.
     */
    private fun renderData() {
        requireView().findViewById<TextView>(R.id.txt_promo_video_description)?.let {
            it.text = getStringVideoRewarded()
        }
    }

    /**
     * Esata metodo devuelve una cadena formateada como texto enriquecido o stringHtml.
     *
     * @return Texto enriquecido usando el valor de la recompensa
     */
    private fun getStringVideoRewarded(): Spanned {
        // The same value picks the plural form and is also the formatted number in the text.
        val coins = viewModel.rewardVideoCalculated
        return Util.getHtmlString(
            String.format(
                baseActivity.getString(R.string.msg_profit_coins_promo_video_description),
                baseActivity.resources.getQuantityString(
                    R.plurals.currency_value,
                    coins,
                    Util.formatValue(
                        coins
                    )
                )
            )
        )
    }

    /**
     *  Devuelve un texto con formato de minutos y segundos para un valor en segundos.
     *
     *  @param segundos  Valor en segundos para ser formateado.
     *  @return          Cadena el minutos y segundos.
     *
     */
    private fun getTimeFormat(segundos: Int): String {
        // Splits seconds into minutes and remainder and pads each part to two digits. For 125 the
        // result is "02:05"; for 600 it is "10:00".
        val minutes: Int = floor(segundos.toDouble() / 60).toInt()
        val seconds = segundos - minutes * 60
        var result: String = minutes.toString() + ":"
        result += if (seconds < 10) "0$seconds" else seconds.toString()
        // Minutes of 100 or more are not padded and are shown as is. For 6000 seconds the result
        // is "100:00".
        return (if (minutes < 10) "0$result" else result)
    }


    /**
     * Esta función permite cambiar la apariencia del boton "btn_video" para indicar el estado del video.
     * @param enabled DETERMINA SI EL BOTÓN ESTAR ACTIVO O DESACTIVADO
     */
    private fun enableButtonVideo(enabled: Boolean) {
        try {
            if (enabled) {
                requireView().findViewById<Button>(R.id.btn_video)?.alpha = 1.0f
                requireView().findViewById<Button>(R.id.btn_video)?.isEnabled = true
                requireView().findViewById<Button>(R.id.btn_video)?.setText(R.string.ui_action_profit_video)
            } else {
                requireView().findViewById<Button>(R.id.btn_video)?.alpha = 0.7f
                requireView().findViewById<Button>(R.id.btn_video)?.isEnabled = false
            }
        } catch (ignore: Exception) {
        }
        // The flag is set outside the try, so it follows the countdown even when the button cannot
        // be reached and the view calls throw.
        isVideoAvailable = enabled
    }




    // <editor-fold desc="Código para administración de eventos">


    /**
     * Este método se llama para iniciar el proceso que valida el estado del ultimo video iniciado
     * o reproducido por el usuario. Luego de validar se procede a cargar y reproducir el anuncio.
     *
     * Se utiliza el indicador "currentVideoProviderId" para forzar el uso del provider con
     * comportamiento principal cuando se usa el botón "btn_video".
     */
    private fun onClickButtonProfitVideo() {
        showDialogLoader()
        // The provider id must be set before validation and loading, because the ad callbacks and
        // onUserEarnedReward read it to pick the checklist and the credit ratio.
        currentVideoProviderId = "admob"
        // ### SE VALIDA SI ESTA PERMITIDO INICIAR UN VIDEO YA SEA ADS o CUALQUIER OTRO PROVEEDOR
        viewModel.validateDatetimeRangeBetweenVideoRewardedActivity(currentVideoProviderId) { running, currentMinutes, isFailed ->
            if (isFailed) {
                dismissDialogLoader()
                showToast(R.string.msg_error_system_request_try_again)
            } else {
                checkListVideoMain[Step.TIME_ACTIVITY_IS_FINE] = running
                if (running) {
                    // The bonus button is shown only once the main reward is earned, in
                    // onUserEarnedReward.
                    loadVideoRewarded(adUnit)
                } else {
                    // A refused main video restarts the countdown. A refused bonus video does not.
                    viewModel.resetCountDown()
                    Notify.modal(
                        (baseActivity.getString(R.string.ui_label_warning)),
                        String.format(
                            (baseActivity.getString(R.string.msg_error_wait_by_display_video)),
                            baseActivity.resources.getQuantityString(
                                R.plurals.ui_msg_minutes,
                                currentMinutes,
                                currentMinutes
                            )
                        ),
                        baseActivity
                    )
                    dismissDialogLoader()
                }
            }
        }

    }

    /**
     * Este método se llama para iniciar el proceso de reproducción del video rewarded especial.
     * Se usará para este caso el provider ADMOB solamente para el video BONUS.
     *
     * Se utiliza el indicador "currentVideoProviderId" para forzar un proveedor diferente cuando
     * se realiza una recarga de monedas desde el botón "btn_video_bonus".
     */
    private fun onClickButtonVideoBonus() {
        showDialogLoader()
        // Any id other than "admob" sends the checklist updates and the reward ratio down the
        // bonus path.
        currentVideoProviderId = "admob-bonus"
        // ### Se valida si esta permitido iniciar un video ya sea ADS o CUALQUIER OTRO PROVEEDOR
        viewModel.validateDatetimeRangeBetweenVideoRewardedActivity(currentVideoProviderId) { running, currentMinutes, isFailed ->
            if (isFailed) {
                dismissDialogLoader()
                showToast(R.string.msg_error_system_request_try_again)
            } else {
                checkListVideoBonus[Step.TIME_ACTIVITY_IS_FINE] = running
                if (running) {
                    loadVideoRewarded(adUnit)
                    // In the bonus flow, VIDEO_STARTED is set as soon as the load is requested,
                    // not when the ad loads. onRewardedVideoStarted sets it again on load.
                    checkListVideoBonus[Step.VIDEO_STARTED] = true
                } else {
                    Notify.modal(
                        (baseActivity.getString(R.string.ui_label_warning)),
                        String.format(
                            (baseActivity.getString(R.string.msg_error_wait_by_display_video)),
                            baseActivity.resources.getQuantityString(
                                R.plurals.ui_msg_minutes,
                                currentMinutes,
                                currentMinutes
                            )),
                        baseActivity
                    )
                    dismissDialogLoader()
                }
            }
        }
    }







    /**
     * Esta metodo habilita la interfaz pantalla para agregar un segundo video de bonus.
     */
    private fun showVideoBonusButton() {
        // ### Se calcula el bloque de recompensa que se mostrará en el boton "btn_video_bonus"
        val bonusCoins = ceil(viewModel.rewardVideoCalculated / 3.0).toInt()
        // ## Mostrar el botón asociado al bloque bonus
        requireView().findViewById<Button>(R.id.btn_video_bonus)?.visible()
        // ## Ocultar el btn_video para solo dejar activo el bloque bonus
        requireView().findViewById<Button>(R.id.btn_video)?.gone()
        // The description is hidden here and shown again by showVideoMainButton or by a load
        // failure.
        requireView().findViewById<TextView>(R.id.txt_promo_video_description)?.gone()
        requireView().findViewById<Button>(R.id.btn_video_bonus)?.let {
            it.text = baseActivity.let { ctx ->
                String.format(
                    ctx.getString(R.string.msg_profit_coins_video_extra),
                    baseActivity.resources.getQuantityString(
                        R.plurals.currency_value,
                        bonusCoins,
                        Util.formatValue(
                            bonusCoins
                        )
                    )
                )
            }
        }
    }

    /**
     * Este método permite restauran el estado inicial de los botones asociados al modulo de videos; adicionalmente
     * se ocultan algunos elementos relacionados con el modulo.
     */
    private fun showVideoMainButton() {
        // ### Mostrar el boton "btn_video"
        requireView().findViewById<Button>(R.id.btn_video)?.visible()
        requireView().findViewById<Button>(R.id.btn_video_bonus)?.gone()
        requireView().findViewById<TextView>(R.id.txt_promo_video_description)?.visible()

        // Se restablece la disponibilidad del video bonus.
        isVideoBonusAvailable = false
    }


    /**
     * Con este método se cargan los videos que se mostraran y de la misma manera
     * se reciben las notificaciones sobre el proceso realizado por el proveedor.
     */
    private fun loadVideoRewarded(adUnit: String) {
        this.lifecycleActivity?.let { activity ->
            val adRequest = AdRequest.Builder().build()
            RewardedAd.load(activity, adUnit, adRequest, object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    onRewardedVideoAdFailedToLoad(adError.code)
                }

                override fun onAdLoaded(rewardedAd: RewardedAd) {
                    rewardedVideoAd = rewardedAd
                    // The content callback must be attached before show(), or the shown, failed
                    // and dismissed events are not received. Each read of
                    // fullScreenContentCallback builds a new callback object.
                    rewardedVideoAd.fullScreenContentCallback = fullScreenContentCallback
                    dismissDialogLoader()
                    // VIDEO_STARTED is set before show() so the step is already true when
                    // onUserEarnedReward fires during playback.
                    onRewardedVideoStarted() // update checklist states
                    rewardedVideoAd.show(activity, this@FragmentProfitSectionVideo)
                }
            })
        }
    }

    /**
     * Detección de eventos generados por los anuncios rewarded.
     *
     * @return FullScreenContentCallback
     */
    private val fullScreenContentCallback: FullScreenContentCallback
        get() = object : FullScreenContentCallback() {
            override fun onAdShowedFullScreenContent() {
                onRewardedVideoCompleted()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError?) {
                // A missing error maps to code 0, which shows the general system error message.
                onRewardedVideoAdFailedToLoad(adError?.code ?: 0)
            }

            override fun onAdDismissedFullScreenContent() {
                onRewardedVideoAdClosed()
            }
        }


    /**
     * Indica que se cerro el video sin importa el tiempo
     */
    private fun onRewardedVideoAdClosed() {
        // Closing the ad only removes the loader. A reward, if any, is handled in
        // onUserEarnedReward.
        dismissDialogLoader()
    }

    /**
     * Indica que se inició el video y actualiza el paso correspondiente del checklist
     */
    internal fun onRewardedVideoStarted() {
        // Any provider id other than "admob" records the step on the bonus checklist.
        if (currentVideoProviderId == "admob") checkListVideoMain[Step.VIDEO_STARTED] =
            true
        else checkListVideoBonus[Step.VIDEO_STARTED] = true
    }


    /**
     * Método llamado cuando el anuncio se muestra en pantalla; cierra el indicador de carga.
     */
    private fun onRewardedVideoCompleted() {
        dismissDialogLoader()
    }


    /**
     * Indica que existio un error al cargar el video.
     *
     * Cuando el ErrorCode es 3 significa que no pudo cargarse video; cualquier otro
     * caso se muestra como un error general de los servicios.
     */
    internal fun onRewardedVideoAdFailedToLoad(errorCode: Int) {

        // Any failure puts the main layout back: the main button and description are shown and the
        // bonus button is hidden.
        requireView().findViewById<Button>(R.id.btn_video_bonus)?.gone()
        requireView().findViewById<Button>(R.id.btn_video)?.visible()
        requireView().findViewById<TextView>(R.id.txt_promo_video_description)?.visible()


        when (errorCode) {
            3 -> {
                showToast(R.string.msg_error_video_ad_code_no_fill)
            }
            else -> {
                showToast(R.string.msg_error_system_request)
            }
        }
        dismissDialogLoader()
    }


    /**
     * Este método permite recibir la notificación cuando el usuario
     * obtiene la recompensa por ver el video.
     */
    override fun onUserEarnedReward(rewardItem: RewardItem) {
        // ### PRIMER PASO. VALIDACIÓN DE CHECKLIST: COUNTDOWN_IS_FINISHED, TIME_ACTIVITY_IS_FINE, VIDEO_STARTED
        // ### En caso de que el checklist no haya sido debidamente completado se envía una notificacion a la cola de crashlytics y se notifica al usuario.
        val isCompleteCheckList = checkListIsComplete(
            checkListVideoMain.takeIf { currentVideoProviderId == "admob" }?: checkListVideoBonus,
            providerId = currentVideoProviderId
        )
        val timeCountDown = viewModel.configMinCountDown
        if (currentVideoProviderId == "admob") {
            initCheckListVideoMain()
        } else {
            // After a bonus reward, or a rejected bonus, the layout goes back to the main button.
            showVideoMainButton()
            initCheckListVideoBonus()
        }


        if (!isCompleteCheckList){
            Notify.modal(
                (baseActivity.getString(R.string.ui_label_warning)),
                String.format(
                    (baseActivity.getString(R.string.msg_error_checklist_video_incomplete)),
                    timeCountDown, timeCountDown
                    ),
                contextActivity
            )
        } else {
            applyReward(
                rewardItem,
                // ### PROVIDER ID
                providerId = currentVideoProviderId,
                // ### PARÁMETRO OPCIONAL (Determina el porcentaje total a acreditar)
                ratio = if (currentVideoProviderId == "admob") 1.0f else 0.333f
            )

            // ### Se indica que ya se puede mostrar el botón para un video bonus
            if (currentVideoProviderId == "admob"){
                // This is read by onPause to decide whether leaving the screen should restart the
                // countdown.
                isVideoBonusAvailable = true
                showVideoBonusButton()
            }

            // Only a bonus reward restarts the countdown. A main reward leaves it alone so the
            // bonus button stays usable right after the main video.
            if (currentVideoProviderId != "admob") {
                viewModel.resetCountDown()
            }
        }
    }

    /**
     * Este método comprueba que todos los pasos de la lista de chequeo estén completos.
     */
    private fun checkListIsComplete(checklist: MutableMap<Step, Boolean>, providerId: String): Boolean {
        // mutableMapOf keeps insertion order, so steps are checked in Step declaration order. Only
        // the first missing step is logged before returning false.
        checklist.forEach { (key, value) ->
            if (!value) {
                try {
                    FirebaseCrashlytics.getInstance()
                        .recordException(Exception("CheckListVideoIncompleteException[$providerId] User:${viewModel.userKeyId} => ${key.name}"))
                } catch (ignored: Exception) {
                }
                return false
            }
        }
        return true
    }


    /**
     * Este método se encarga de llamar la ejecución del servicios
     * para la acreditación de monedas o DCOINS
     *
     * @param ratio Proporción de la recompensa calculada que se acredita.
     */
    private fun applyReward(rewardItem: RewardItem?, providerId: String, ratio: Float = 1.0f) {
        dismissDialogLoader()
        // When no reward item is given, nothing is credited and only an error toast is shown.
        if (rewardItem == null) {
            showToast(R.string.msg_error_system_request)
            return
        }
        // The amount is rounded up to whole coins. For a reward of 100 at ratio 1.0 the credit is
        // 100; at 0.333 it is 34.
        val value = (ceil(viewModel.rewardVideoCalculated.toDouble() * ratio).toLong())
        viewModel.requestUserBankAddBonus(
            value,
            providerId
        )
    }
    //endregion

    // <editor-fold desc="Elementos enum y constantes">
    enum class Step {
        /**
         * Declaration order sets the order in which checkListIsComplete reports a missing step.
         */
        COUNTDOWN_IS_FINISHED,
        TIME_ACTIVITY_IS_FINE,
        VIDEO_STARTED
    }
    //endregion
}
