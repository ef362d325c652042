/*
 * A View2 that takes its data source as AnnulusParameters.
 */
package com.calreren.sdk.ui;

public interface CollectionView extends View2 {
    void setDataSource(AnnulusParameters dataSource);
}
