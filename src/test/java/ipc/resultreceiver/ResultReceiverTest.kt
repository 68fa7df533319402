/*
 * Robolectric tests of this package's ResultReceiver and its IResultReceiver binder interface. The
 * receiver is built from an empty parcel and records each onReceiveResult call as "code:place" in
 * results. written() parcels a receiver and rewinds the parcel so its binder can be read back. The
 * tests send results through the local stub, through a copy unparcelled from that parcel, and
 * through a proxy forced by hiding the local interface.
 */
package ipc.resultreceiver

import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ResultReceiverTest {
    private val results = mutableListOf<String>()

    /** A receiver made through its one constructor, from a parcel that holds no binder yet. */
    private val receiver = object : ResultReceiver(Parcel.obtain()) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            results += "$resultCode:${resultData?.getString("place")}"
        }
    }

    /**
     * setDataPosition(0) rewinds, so the next read starts at the binder just written.
     */
    private fun written(r: ResultReceiver) = Parcel.obtain().apply { r.writeToParcel(this, 0); setDataPosition(0) }

    private fun place(name: String) = Bundle().apply { putString("place", name) }

    @Test
    fun aResultSentToTheParcelledBinderOrFromACopyReachesTheReceiver() {
        val parcel = written(receiver)
        val binder = parcel.readStrongBinder()
        IResultReceiver.Stub.asInterface(binder).send(3, place("Pune"))
        // Reading the same parcel again yields a copy that writes the same binder, so results sent
        // through either one reach the original receiver.
        parcel.setDataPosition(0)
        val copy = ResultReceiver.CREATOR.createFromParcel(parcel)
        val copysBinder = written(copy).readStrongBinder()
        IResultReceiver.Stub.asInterface(copysBinder).send(0, null)
        assertEquals(listOf("3:Pune", "0:null"), results)
        assertSame(binder, copysBinder)
        // Parcelling the receiver a second time reuses its binder rather than making a new one.
        assertSame(binder, written(receiver).readStrongBinder())
    }

    @Test
    fun aResultSentFromAnotherProcessGoesThroughTheProxyAndTheDescriptorIsAnswered() {
        val binder = written(receiver).readStrongBinder()
        // Seen from another process the binder has no local interface, so asInterface gives the proxy.
        val remote = object : IBinder by binder {
            override fun queryLocalInterface(descriptor: String): android.os.IInterface? = null
        }
        IResultReceiver.Stub.asInterface(remote).send(3, place("Goa"))
        IResultReceiver.Stub.asInterface(remote).send(0, null)
        assertEquals(listOf("3:Goa", "0:null"), results)
        val reply = Parcel.obtain()
        // INTERFACE_TRANSACTION makes the stub write its descriptor string into the reply.
        binder.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0)
        assertEquals("android.support.v4.os.IResultReceiver", reply.readString())
    }
}
