package com.almetro.betsim.android.data.managers

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.firebase.firestore.ListenerRegistration
import com.almetro.betsim.android.app.Betsim
import com.almetro.betsim.android.data.network.services.firestore.UserActivityFirestoreService
import com.almetro.betsim.android.data.network.services.firestore.UserBankFirestoreService
import com.almetro.betsim.android.lib.user.Bank
import com.almetro.betsim.android.lib.user.UserActivity

/**
 * Manager les opérations liées à la banque de l'utilisateur connecté.
 */
object UserBankManager : BaseManager() {

    /**
     * Service pour interagir avec Firestore concernant la banque.
     */
    private val firestoreService = UserBankFirestoreService

    private val userProfileManager = UserProfileManager

    /**
     * Subscription identifier for the Firebase Firestore user bank data change listener (``ListenerRegistration``).
     * This property holds the registration of the listener that listens for changes in the user's bank data.
     *
     */
    private var userBankSuscription : ListenerRegistration? = null

    /**
     * Observable user's ``Bank`` data.
     * This property provides a reactive data stream with user's ``Bank`` attributes using ``LiveData``.
     * The data is exposed as the immutable  ``LiveData<Bank?>`` type,
     * allowing consumers (e.g activities) to observe and react to the user's bank data changes.
     * It is updated when the user's bank data is modified.
     *
     */
    val userBankLiveData : LiveData<Bank?>
        get() = mutableUserBankLiveData

    /**
     * Mutable user's ``Bank`` data.
     * This property holds and manages the mutable ``MutableLiveData`` version of user's bank data
     * , allowing internal modifications.
     * It is updated to reflect changes to user's bank data
     * , and it is exposed as the immutable  ``LiveData`` type
     * for safe observation by consumers (e.g activities).
     *
     */
    private var mutableUserBankLiveData = MutableLiveData<Bank?>()


    /**
     * Initializes the observer for changes to the user's bank LiveData.
     * This method sets up a Firebase Firestore listener to observe real-time changes to the user's bank information.
     * Any previously active observer is removed before subscribing to new changes.
     *
     * @param uid The unique identifier of the user for whom the bank information is being observed.
     * @see Bank The data class representing the structure of the user's bank information.
     * @see userBankSuscription The registration manager for the Firestore listener.
     */
    fun initializeUserBankLiveDataObserver(uid: String) {
        // Unsuscribe previous user bank observer if exists
        userBankSuscription?.let { it.remove() }

        // Add the new user bank observer
        userBankSuscription = firestoreService.subscribeChangeBank(uid) { userBank -> mutableUserBankLiveData.value = userBank }
    }


    /**
     * Sets the user's bank for the currently logged-in user.
     *
     * @param bank An instance of the Bank class to be set for the user.
     */
    fun setUserBank(bank: Bank) {
        // This only assigns the bank on Betsim.app.userLoggedIn; it does not push the value to
        // mutableUserBankLiveData or call firestoreService, so observers of userBankLiveData are
        // not notified by this call.
        Betsim.app.userLoggedIn.bank = bank
    }

    /**
     * Ajoute un bonus à la banque de l'utilisateur.
     *
     * @param bonusValue : La valeur monétaire du bonus.
     * @param onComplete : callback appelé lors la validation du bonus sur la banque
     */
    fun addBonus(bonusValue: Long, onComplete: () -> Unit) {
        // Récupère le compte utilisateur courant
        val userAccount = userProfileManager.getCurrentUserAccount()

        // The bonus goes through the current account's bank transaction, and onComplete is handed
        // on unchanged, so when it runs is decided by bankTransactionAddBonus.
        userAccount.bankTransactionAddBonus(bonusValue, onComplete)
    }

    /**
     * Resets the bank's data for a specific user.
     *
     * This method retrieves the currently logged-in user's key, reads the initial
     * bank balance from configuration, and resets the bank's amounts
     * based on the initial bank balance.
     * It then invokes a passed callback function to handle success or failure events
     * related to the update of the user's bank information.
     *
     * On success, the reset activity is also logged in Firestore.
     *
     * @param onSuccess A callback function to be called when the user's bank data is successfully reset.
     * @param onFailure A callback function to be called when there is a failure in resetting the user's bank data.
     * @see UserBankFirestoreService for updating the user's bank information in Firestore.
     * @see UserActivity for logging bank initialization activities.
     */
    fun resetUserBank(onSuccess: () -> Unit, onFailure: () -> Unit) {

        // Récupération de la clé de l'utilisateur
        val userBankKey = getUserKey()

        // Without a user key the reset is skipped silently: neither onSuccess nor onFailure is
        // called, so a caller waiting on one of them gets no answer.
        if (userBankKey != null) {

            // Remise a zero de la banque de l'utilisateur
            val bankInit = (getConfig("bank_init") as Number).toLong()
            // The configured "bank_init" value fills the first and third fields and the other two
            // are zeroed; a bank_init of 1000 gives Bank(1000, 0, 1000, 0). Since it is read as a
            // Number, an integer or decimal config value is accepted, and toLong drops any
            // fraction, so 1000.9 becomes 1000. The BankInit activity is only added once Firestore
            // confirms the update, so a failed reset leaves no activity entry.
            val userBankUpdated = Bank(bankInit, 0L, bankInit, 0L)

            // Callback de réussite avec insertion l'activité utlisateur
            val whenUserBankUpdatedSuccess: () -> Unit = {

                // Ajout de l'activité d'initialisation de la banque
                UserActivityFirestoreService.add(UserActivity(UserActivity.Type.BankInit(bankInit)))

                // Appel du callback onSuccess
                onSuccess()
            }

            // MAJ de la banque de l'utilisateur
            firestoreService
                .updateUserBank(userBankKey, userBankUpdated)
                .addOnSuccessListener { whenUserBankUpdatedSuccess() }
                .addOnFailureListener{ onFailure() }
        }
    }

    /**
     * Mise à jour de l'exposition de la banque de l'utilisateur.
     *
     * @param exposure : valeur de l'exposition.
     * @param onSuccess : callback appelé lors de la réussite de la MAJ
     * @param onFailure : callback appelé lors de l'échec de la MAJ
     */
    fun updateUserBankExposure(exposure: Long, onSuccess: () -> Unit, onFailure: () -> Unit) {

        // Récupération de la clé de l'utilisateur
        val userBankKey = getUserKey()

        // As with the reset, a missing user key means no update and no callback at all, neither
        // onSuccess nor onFailure.
        if (userBankKey != null) {
            // MAJ de l'exposition dans la banque de l'utilisateur
            firestoreService
                .updateUserBankExposure(userBankKey, exposure)
                .addOnSuccessListener { onSuccess() }
                .addOnFailureListener { onFailure() }
        }
    }
}
