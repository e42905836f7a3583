/*
 * Declares abstract data-access calls for market places, their headers, postings and posting
 * cross-references, plus concrete wrappers that run those calls on a new thread while the caller
 * waits. Each wrapper creates a one-count latch, starts a thread that makes the call and counts
 * down, then blocks in await. Results travel back through a local variable that the worker thread
 * assigns.
 */
package at.fenvaria.eventbert.dao

import androidx.lifecycle.LiveData
import at.fenvaria.eventbert.data.marketplace.MarketPlace
import at.fenvaria.eventbert.data.marketplace.MarketPlaceHeader
import at.fenvaria.eventbert.data.marketplace.MarketPlacePosting
import at.fenvaria.eventbert.data.marketplace.MarketPlacePostingCrossReference
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

// The *Async helpers run the call on a worker thread and block the caller until it has finished.
abstract class MarketPlaceDao {

    abstract fun getAllMarketPlaces(): LiveData<List<MarketPlace>>

    abstract fun getMarketPlaceById(id: Long): MarketPlace

    abstract fun insert(marketPlaceHeader: MarketPlaceHeader)

    abstract fun insert(marketPlacePostingCrossReference: MarketPlacePostingCrossReference)

    abstract fun insert(marketPlaceHeader: MarketPlaceHeader, postings: List<MarketPlacePosting>)

    @Throws(InterruptedException::class)
    fun insertAsync(marketPlaceHeader: MarketPlaceHeader, postings: List<MarketPlacePosting>?) {
        val latch = CountDownLatch(1)
        thread {
            // A null postings list falls back to inserting the header alone, while an empty list
            // still goes to the two-argument insert.
            if (postings != null) {
                insert(marketPlaceHeader, postings)
            } else {
                insert(marketPlaceHeader)
            }
            latch.countDown()
        }
        // Blocks until the worker counts down. An interrupt here raises the declared
        // InterruptedException, and the worker thread keeps running.
        latch.await()
    }

    @Throws(InterruptedException::class)
    fun insertMarketPlacePostingRelationAsync(marketPlacePostingCrossReference: MarketPlacePostingCrossReference) {
        val latch = CountDownLatch(1)
        thread {
            insert(marketPlacePostingCrossReference)
            latch.countDown()
        }
        latch.await()
    }

    @Throws(InterruptedException::class)
    fun getAllMarketPlacesAsync(): LiveData<List<MarketPlace>>? {
        val latch = CountDownLatch(1)
        var marketPlaces: LiveData<List<MarketPlace>>? = null
        thread {
            marketPlaces = getAllMarketPlaces()
            latch.countDown()
        }
        // Because countDown happens before await returns, the worker's assignment to marketPlaces
        // is visible when it is read below.
        latch.await()
        return marketPlaces
    }

    @Throws(InterruptedException::class)
    fun getMarketPlaceByIdAsync(id: Long): MarketPlace? {
        val latch = CountDownLatch(1)
        var marketPlace: MarketPlace? = null
        thread {
            marketPlace = getMarketPlaceById(id)
            latch.countDown()
        }
        latch.await()
        return marketPlace
    }
}
