/*
 * Suspend lambda over a set that, depending on kind, either sums the lengths of a set of Files or
 * draws a set of Integer indices as a square mask bitmap. invoke creates a fresh instance for the
 * given continuation and runs it at once. Neither branch suspends, so the Long or the Bitmap comes
 * back directly. The set's element type must match kind, because each branch casts its elements.
 */
package app.ui;

import android.graphics.Bitmap;

import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.coroutines.Continuation;

import kotlin.ResultKt;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;

import kotlin.coroutines.jvm.internal.SuspendLambda;

public final class SizeOrBitmapCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {

    public final Set files;
    // 0: total size of the files, otherwise: mask bitmap of the indices in the set
    public final int kind;

    public SizeOrBitmapCoroutine(Set files, Continuation completion, int kind) {
        super(2, completion);
        this.kind = kind;
        this.files = files;
    }

    @Override
    public final Object invoke(Object receiver, Object continuation) {
         int kind = this.kind;
         CoroutineScope scope = (CoroutineScope)receiver;
         Continuation obj = (Continuation)continuation;
        switch(kind){
            case 0:
                 return ((SizeOrBitmapCoroutine)create(scope, obj)).invokeSuspend(Unit.INSTANCE);
            default:
                 return ((SizeOrBitmapCoroutine)create(scope, obj)).invokeSuspend(Unit.INSTANCE);
        }
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
         switch(this.kind){
             case 0:
                // Keeps kind 0 and turns every other kind into 1, so the behaviour chosen by kind
                // survives the copy.
                return new SizeOrBitmapCoroutine(files, completion, 0);
             default:
                 return new SizeOrBitmapCoroutine(files, completion, 1);
         }
    }

    @Override
    public final Object invokeSuspend(Object result) {
         int kind = this.kind;
         Set set = this.files;
         switch(kind){
             case 0: {
                 CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                 ResultKt.throwOnFailure(result);
                 Iterator iterator = ((Iterable)set).iterator();
                 // File.length gives 0 for a missing file, so such an entry adds nothing; an empty
                 // set gives 0.
                 long sum = 0;
                 long total;

                 while(true) {
                     total = sum;
                     if (!iterator.hasNext()) {
                         break;
                     }

                     File file = (File)iterator.next();
                     sum += file.length();
                 }

                 return new Long(total);
             }
             default: {
                 CoroutineSingletons suspended = CoroutineSingletons.COROUTINE_SUSPENDED;
                 ResultKt.throwOnFailure(result);
                 // The side is the smallest one whose square holds every index up to the maximum.
                 // For {0, 3, 7}, the maximum 7 gives sqrt(8) ≈ 2.83, rounded up to 3, so the
                 // bitmap is 3 by 3. An empty set makes maxOrThrow throw NoSuchElementException.
                 int side = (int)(float) Math.ceil((float) Math.sqrt((float) ((Number) CollectionsKt.<Integer>maxOrThrow((Iterable<Integer>) set)).intValue() + 1));
                 int count = side * side;
                 int[] pixels = new int[count];

                 // Pixels whose index is in the set are white, all others transparent
                 for(int i = 0; i < count; ++i) {
                     // The loop starts at 0, so an index below 0 in the set never sets a pixel.
                     pixels[i] = set.contains(new Integer(i))? -1 : 0;
                 }

                 Bitmap bitmap = Bitmap.createBitmap(pixels, side, side, Bitmap.Config.ARGB_8888);
                return bitmap;
             }
         }
    }
}
