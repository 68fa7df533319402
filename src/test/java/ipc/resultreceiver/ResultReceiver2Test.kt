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
class ResultReceiver2Test {
    private val results = mutableListOf<String>()

    /** A receiver made through its one constructor, from a parcel that holds no binder yet. */
    private val receiver = object : ResultReceiver2(Parcel.obtain()) {
        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {
            results += "$resultCode:${resultData?.getString("place")}"
        }
    }

    private fun written(r: ResultReceiver2) = Parcel.obtain().apply { r.writeToParcel(this, 0); setDataPosition(0) }

    private fun place(name: String) = Bundle().apply { putString("place", name) }

    @Test
    fun aResultSentToTheParcelledBinderOrFromACopyReachesTheReceiver() {
        val parcel = written(receiver)
        val binder = parcel.readStrongBinder()
        IResultReceiver.Stub.asInterface(binder).send(3, place("Pune"))
        parcel.setDataPosition(0)
        val copy = ResultReceiver2.CREATOR.createFromParcel(parcel)
        val copysBinder = written(copy).readStrongBinder()
        IResultReceiver.Stub.asInterface(copysBinder).send(0, null)
        assertEquals(listOf("3:Pune", "0:null"), results)
        assertSame(binder, copysBinder)
        assertSame(binder, written(receiver).readStrongBinder())
    }

    @Test
    fun aTransactionInTheWireLayoutReachesTheReceiverAndTheDescriptorIsAnswered() {
        val binder = written(receiver).readStrongBinder()
        fun call(code: Int, data: Bundle?) = binder.transact(1, Parcel.obtain().apply {
            writeInterfaceToken("android.support.v4.os.IResultReceiver"); writeInt(code)
            if (data == null) writeInt(0) else { writeInt(1); data.writeToParcel(this, 0) }
        }, null, 0)
        call(3, place("Goa"))
        call(0, null)
        assertEquals(listOf("3:Goa", "0:null"), results)
        val reply = Parcel.obtain()
        binder.transact(IBinder.INTERFACE_TRANSACTION, Parcel.obtain(), reply, 0)
        assertEquals("android.support.v4.os.IResultReceiver", reply.readString())
    }
}
