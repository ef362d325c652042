/*
 * Wraps the annulus box in new AnnulusParameters and sets them as the CollectionView's data
 * source.
 */
package com.calreren.sdk.ui

import com.calreren.sdk.box.AnnulusBox

internal object JGOViewBindingsBindingsMap1_9_1: Function2<CollectionView, AnnulusBox, Unit> {
    override fun invoke(bind: CollectionView, linkedBox: AnnulusBox)  {
        bind.setDataSource(AnnulusParameters(linkedBox));
    }
}
