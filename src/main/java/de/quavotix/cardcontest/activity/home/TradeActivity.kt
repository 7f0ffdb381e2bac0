/*
 * Runs a card trade in steps: the player picks their own cards, the server proposes an offer, the
 * player picks cards from that offer, the server checks the pairing, and only then can the trade
 * be sent. refresh() drives this. It reads the two pick lists and the flags tradeOfferRequested
 * and tradeOfferAccepted, shows the matching hint, and starts the next network step when one is
 * missing. Each network call runs on Dispatchers.IO inside lifecycleScope and calls refresh()
 * again on success, which moves the chain forward. Any change to a pick resets the flags it
 * depends on and goes back through refresh().
 */
package de.quavotix.cardcontest.activity.home

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import de.quavotix.cardcontest.R
import de.quavotix.cardcontest.activity.CardContestActivity
import de.quavotix.cardcontest.api.DataProvider
import de.quavotix.cardcontest.api.beans.Card
import de.quavotix.cardcontest.api.beans.user.TradeOption
import de.quavotix.cardcontest.data.Constants
import de.quavotix.cardcontest.music.AudioController
import de.quavotix.cardcontest.music.SoundController
import de.quavotix.cardcontest.music.Track
import de.quavotix.cardcontest.util.CodeTranslator
import de.quavotix.cardcontest.view.CardView
import de.quavotix.cardcontest.view.MultiCardChooser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.matomo.sdk.extra.TrackHelper

class TradeActivity : CardContestActivity(), MultiCardChooser.MultiCardChooseListener {

    private lateinit var tradeButton: Button
    private lateinit var tradeInfo: TextView
    private lateinit var myCardsRoot: LinearLayout
    private lateinit var traderCardsRoot: LinearLayout

    private val mySelectedCards = ArrayList<Card>()
    /**
     * Replaced by the list of each new offer; onCardChoose calls clear() on whichever list this
     * currently holds.
     */
    private var hisOfferedCards: MutableList<Card> = ArrayList()
    private var selectedTraderCards = ArrayList<Card>()

    /**
     * An offer belongs to the current own picks, and an acceptance belongs to the current trader
     * picks. Changing the picks drops the matching flag.
     */
    private var tradeOfferRequested = false
    private var tradeOfferAccepted = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_trade)

        findViewById<View>(R.id.tradeBackButton).setOnClickListener {
            finish()
            overridePendingTransition(R.anim.stay, R.anim.fade_out)
        }

        findViewById<View>(R.id.tradeAddCardsButton).setOnClickListener { openAddCardsDialog() }

        tradeButton = findViewById(R.id.tradeButton)
        tradeInfo = findViewById(R.id.tradeInfo)
        myCardsRoot = findViewById(R.id.traderYourCardsRoot)
        traderCardsRoot = findViewById(R.id.traderTraderCardsRoot)

        tradeButton.setOnClickListener { runTrade() }

        // With no cards picked yet, this only shows the choose prompt, so no request is sent
        // before the chooser opens.
        refresh()
        Toast.makeText(this, R.string.traderResultChooseYourCards, Toast.LENGTH_LONG).show()
        openAddCardsDialog()

    }

    private fun openAddCardsDialog() {
        MultiCardChooser(this, this)
    }

    /**
     * Each check returns early, in order, so only the first missing step is shown or started.
     * Example: holding 12 cards, giving 4 and taking 2 leaves 10, which stays blocked while
     * Constants.CARDS_TO_HAVE is above 10.
     */
    private fun refresh() {
        // Disabled first so every early return leaves it off; only a full pass re-enables it
        // further down.
        tradeButton.isEnabled = false
        if (mySelectedCards.isEmpty()) {
            tradeInfo.setText(R.string.traderResultChooseYourCards)
            return
        }
        if (!tradeOfferRequested) {
            tradeInfo.setText(R.string.traderResultLookingForOffer)
            lookForOffer()
            return
        }
        if (hisOfferedCards.isEmpty()) {
            tradeInfo.setText(R.string.traderResultNoOffer)
            return
        }
        if (selectedTraderCards.isEmpty()) {
            tradeInfo.setText(R.string.traderResultChooseTraderCards)
            return
        }
        if (!tradeOfferAccepted) {
            tradeInfo.setText(R.string.traderResultThinkingAboutTheOffer)
            checkTradeOffer()
            return
        }
        val numberOfCardsAfterTrade =
            DataProvider.instance.me.cards.size - mySelectedCards.size + selectedTraderCards.size
        if (numberOfCardsAfterTrade < Constants.CARDS_TO_HAVE) {
            tradeInfo.text = getString(R.string.traderResultTooMuchCards, Constants.CARDS_TO_HAVE)
            return
        }
        tradeButton.isEnabled = true
        tradeInfo.setText(R.string.traderResultOkay)
    }

    private fun lookForOffer() {
        lifecycleScope.launch {
            try {
                // Old trader picks point into the previous offer, so they are dropped before the
                // new one arrives.
                selectedTraderCards.clear()
                val tradeOption = queryOffer()
                hisOfferedCards = tradeOption.cards
                tradeOfferRequested = true
                putCardsToView(traderCardsRoot, hisOfferedCards) { cardView -> onTraderCardClick(cardView) }
                refresh()
            } catch (e: Exception) {
                tradeInfo.text = CodeTranslator.getErrorMessage(this@TradeActivity, e)
                e.printStackTrace()
            }
        }
    }


    /**
     * Toggles a trader card in or out of the picks. Dimmed to 0.65 alpha means picked. Any toggle
     * drops acceptance so the new pairing gets checked.
     */
    internal fun onTraderCardClick(cardView: CardView) {
        val card = cardView.card
        if (selectedTraderCards.contains(card)) {
            selectedTraderCards.remove(card)
            cardView.view.clearAnimation()
            cardView.view.animate().alpha(1f).setDuration(300).start()
        } else {
            selectedTraderCards.add(card)
            cardView.view.clearAnimation()
            cardView.view.animate().alpha(0.65f).setDuration(300).start()
        }
        tradeOfferAccepted = false
        refresh()
    }

    private fun checkTradeOffer() {
        // A check of picks that changed meanwhile accepts nothing; the change started its own.
        val checked = ArrayList(selectedTraderCards)
        lifecycleScope.launch {
            try {
                checkTrade()
                if (checked != selectedTraderCards) return@launch
                tradeOfferAccepted = true
                refresh()
            } catch (e: Exception) {
                tradeInfo.text = CodeTranslator.getErrorMessage(this@TradeActivity, e)
                e.printStackTrace()
            }
        }
    }

    private fun runTrade() {
        // Off while the request runs, so a second tap sends no second trade.
        tradeButton.isEnabled = false
        lifecycleScope.launch {
            try {
                tradeInfo.setText(R.string.traderResultTrading)
                makeTradeRequest()
                TrackHelper.track().event("trade", "makeTrade")
                        .path("/home/trade")
                        .name("Trade")
                        .value((mySelectedCards.size + selectedTraderCards.size).toFloat())
                        .with(tracker)
                Toast.makeText(this@TradeActivity, R.string.traderResultFinished, Toast.LENGTH_SHORT).show()
                StartActivity.count++
                finish()
            } catch (e: Exception) {
                tradeInfo.text = CodeTranslator.getErrorMessage(this@TradeActivity, e)
                // Turned back on after a failed request so the player can retry.
                tradeButton.isEnabled = true
                e.printStackTrace()
            }
        }
    }


    /**
     * The API call runs off the main thread, and lifecycleScope resumes the caller back on it for
     * the view updates.
     */
    private suspend fun makeTradeRequest(): Unit = withContext(Dispatchers.IO) {
        DataProvider.instance.cardContestAPI.makeTrade(mySelectedCards, selectedTraderCards)
    }

    private suspend fun queryOffer(): TradeOption = withContext(Dispatchers.IO) {
        DataProvider.instance.cardContestAPI.getTradeOption(mySelectedCards)
    }

    private suspend fun checkTrade(): Unit = withContext(Dispatchers.IO) {
        DataProvider.instance.cardContestAPI.checkTrade(mySelectedCards, selectedTraderCards)
    }

    /**
     * contains() skips cards already picked. tradeOfferAccepted is not reset here: the new offer
     * lookup empties selectedTraderCards, and the next trader pick resets that flag.
     */
    override fun onCardChoose(cards: List<Card>) {
        for (card in cards) {
            if (!mySelectedCards.contains(card)) {
                mySelectedCards.add(card)
            }
        }
        tradeOfferRequested = false
        hisOfferedCards.clear()
        refreshMyCardList()
        refresh()
    }

    private fun refreshMyCardList() {
        // Tapping one of your own cards removes it and redraws the row. Removing the last card
        // sends refresh() back to the choose prompt.
        putCardsToView(myCardsRoot, mySelectedCards) { cardView ->
            mySelectedCards.remove(cardView.card)
            tradeOfferRequested = false
            refreshMyCardList()
            refresh()
        }
    }

    override fun getBackgroundTrack(): Track? {
        return null
    }

    override fun track() {
        TrackHelper.track().screen("/home/trade").title("Trade").with(tracker)
    }

    // Lays the cards out in horizontal rows of four
    private fun putCardsToView(root: LinearLayout, cards: List<Card>, clickListener: (CardView) -> Unit) {
        val cols = 4
        root.removeAllViews()
        // Row count is cards.size / 4 + 1, so 8 cards give 3 rows with the last one empty, and 0
        // cards give one empty row.
        for (i in 0 until cards.size / cols + 1) {
            val lay = LinearLayout(this)
            lay.orientation = LinearLayout.HORIZONTAL
            root.addView(lay, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT))
            for (j in 0 until cols) {
                // Skips slots past the end. With 5 cards, the second row holds only index 4.
                if (i * cols + j < cards.size) {
                    val card = cards[i * cols + j]
                    // Inflated without attaching, so it gets layout params from lay; addView below
                    // attaches it.
                    val cardView = layoutInflater.inflate(R.layout.card_with_margin, lay, false)
                    val cardViewObject = CardView(card, cardView)
                    cardViewObject.view.setOnClickListener {
                        AudioController.playSound(SoundController.SOUND_CARD_SELECT)
                        clickListener(cardViewObject)
                    }
                    lay.addView(cardView)
                }
            }
        }
    }
}
