/*
 * Acts as a single callback object whose behaviour depends on the role number stored in a, with b
 * holding the object that role works on. Each callback casts b to the type it expects, so an
 * instance must only be used through the methods that match its constructor. The connection
 * callbacks zaa, zab and zac update a b_2 client while holding its lock m and then hand off to
 * b_2.d or forward the suspension. The random-number role seeds an SP800SecureRandom once, and
 * b(length) draws bytes from it. The text role collects name=value lines through a and returns
 * them from toString.
 */
package com.bugsnag.android

import android.os.Bundle

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.internal.RemoteCall
import com.google.android.gms.common.api.internal.b_2
import com.google.android.gms.common.api.internal.zabz
import com.google.android.gms.dynamic.DeferredLifecycleHelper
import com.google.android.gms.dynamic.LifecycleDelegate
import com.google.android.gms.dynamic.OnDelegateCreatedListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.OnTokenCanceledListener
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.gms.wearable.internal.a1_2
import com.google.android.gms.wearable.internal.zzau
import com.google.android.gms.wearable.internal.zzhv

import deferred.PendingStep
import digests.DrbgDigest
import prng.ProvidedEntropySource
import prng.RandomSourceProvider
import prng.SeededDrbgProvider
import util.ByteArrays

import java.security.SecureRandom
import java.util.LinkedList

import org.bouncycastle.crypto.prng.SP800SecureRandom

class d1_2 : zabz, OnDelegateCreatedListener<LifecycleDelegate>, OnSuccessListener<Void?>, OnTokenCanceledListener,
    RemoteCall<Any, Any> {

    // Role of this instance: 0 builds text, 1 wraps a b_2 client, 3 forwards cancellation,
    // 7 wraps an SP800SecureRandom; other roles are set through the (Any?, Int) constructor.
    @JvmField
    val a: Int

    /**
     * Cast without a check by every callback, so its runtime type must match the role; a mismatch
     * throws ClassCastException.
     */
    @JvmField
    val b: Any?

    constructor(client: b_2?) {
        a = 1
        b = client
    }

    constructor(promise: OnTokenCanceledListener?) {
        a = 3
        b = promise
    }

    constructor(delegate: Any?, kind: Int) {
        a = kind
        b = delegate
    }

    constructor(random: SecureRandom, nonce: ByteArray?) {
        a = 7
        // The 32 bytes drawn here and the nonce go to SeededDrbgProvider with a DrbgDigest, while
        // the same random also backs the entropy source; the final false turns off prediction
        // resistance.
        val randomBytes = ByteArray(32)
        random.nextBytes(randomBytes)
        val entropyProvider = RandomSourceProvider(random)
        val nonceBytes = ByteArrays.copy(nonce)
        val digest = DrbgDigest()
        b = SP800SecureRandom(
            random,
            ProvidedEntropySource(entropyProvider),
            SeededDrbgProvider(digest, randomBytes, nonceBytes),
            false
        )
    }

    constructor() {
        a = 0
        b = StringBuilder()
    }

    /**
     * Appends one line ending in the platform separator, e.g. a(5, "x") adds "x=5"; a null name
     * gives "null=5".
     */
    fun a(value: Any, name: String?) {
        (b as StringBuilder).append((name + '=' + value)).append(System.lineSeparator())
    }

    override fun onDelegateCreated(delegate: LifecycleDelegate) {
        val helper = b as DeferredLifecycleHelper<*>
        // The delegate is handed to the helper through zac before any queued step runs.
        DeferredLifecycleHelper.zac(helper, delegate)
        for (step in DeferredLifecycleHelper.zab(helper) as LinkedList<PendingStep>) {
            DeferredLifecycleHelper.zaa(helper)
            step.run()
        }
        // The queue is cleared after the loop, because removing items from the LinkedList while
        // iterating it would throw ConcurrentModificationException.
        DeferredLifecycleHelper.zab(helper).clear()
        DeferredLifecycleHelper.zad(helper, null)
    }

    override fun accept(client: Any, result: Any) {
        val api = b as zzau
        val service = client as zzhv
        val finished = result as TaskCompletionSource<Any?>
        // The result source is wrapped in a1_2 and passed with the zzau api and a null third
        // argument.
        service.zzA(
            a1_2(finished),
            api,
            null
        )
    }

    /**
     * The Void result is ignored, and success is turned into onCanceled on the wrapped listener.
     */
    override fun onSuccess(result: Void?) {
        (b as OnTokenCanceledListener).onCanceled()
    }

    override fun toString(): String {
        return when (a) {
            // Only role 0 returns the collected text; every other role falls back to the default
            // identity string.
            0 -> (b as StringBuilder).toString()
            else -> super.toString()
        }
    }

    override fun onCanceled() {
        TaskCompletionSource.zza(b as TaskCompletionSource<*>).c()
    }

    override fun zaa(connectionResult: ConnectionResult) {
        val client = b as b_2
        client.m.lock()
        // Holding m makes storing j and running b_2.d one step for other holders of m, and finally
        // releases the lock even if d throws.
        try {
            client.j = connectionResult
            b_2.d(client)
        } finally {
            client.m.unlock()
        }
    }

    override fun zab(bundle: Bundle?) {
        val client = b as b_2
        client.m.lock()
        try {
            val current = client.i
            // The first bundle is kept as given; later ones are merged into it, replacing equal
            // keys, e.g. {a=1} plus {a=2,b=3} gives {a=2,b=3}. A null bundle leaves the current
            // one unchanged.
            if (current == null) {
                client.i = bundle
            } else if (bundle != null) {
                current.putAll(bundle)
            }
            client.j = ConnectionResult.RESULT_SUCCESS
            b_2.d(client)
        } finally {
            client.m.unlock()
        }
    }

    override fun zac(cause: Int, flag: Boolean) {
        val client = b as b_2
        client.m.lock()
        try {
            // When l is false and k succeeded, l is set and only onConnectionSuspended runs. The
            // early return still releases the lock, and a second call then takes the forwarding
            // path.
            if (!client.l) {
                val connectionResult = client.k
                // A successful last result only reports the suspension and marks it.
                if (connectionResult != null && connectionResult.isSuccess()) {
                    client.l = true
                    client.e.onConnectionSuspended(cause)
                    return
                }
            }
            // This path resets l, forwards to client.b, and clears both stored results.
            client.l = false
            client.b.zac(cause, flag)
            client.k = null
            client.j = null
        } finally {
            client.m.unlock()
        }
    }

    /**
     * Length 0 returns an empty array, and a negative length throws NegativeArraySizeException.
     */
    fun b(length: Int): ByteArray {
        val bytes = ByteArray(length)
        (b as SP800SecureRandom).nextBytes(bytes)
        return bytes
    }
}
