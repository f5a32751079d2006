package com.rennero.stockmanagement.model;

import java.util.List;

/**
 * One page of product sync results, together with the paging state needed to fetch the next page.
 */
public class ProductSyncResponse {

    /** List of product data. */
    private List<Product> productData;

    /** Total number of records to be fetched. */
    private Long totalRecordsCount;

    /** Flag used to denote if any more page is available. */
    private Boolean nextPage = false;

    /** Timestamp to be sent for fetching next page. */
    private Long nextPageTs;

    public List<Product> getProductData() {
        return productData;
    }

    public void setProductData(List<Product> productData) {
        this.productData = productData;
    }

    /**
     * Returns false until set, but setNextPage(null) makes it null. A caller that unboxes the
     * result would then throw.
     */
    public Boolean getNextPage() {
        return nextPage;
    }

    public void setNextPage(Boolean nextPage) {
        this.nextPage = nextPage;
    }

    public Long getNextPageTs() {
        return nextPageTs;
    }

    public void setNextPageTs(Long nextPageTs) {
        this.nextPageTs = nextPageTs;
    }

    public Long getTotalRecordsCount() {
        return totalRecordsCount;
    }

    public void setTotalRecordsCount(Long totalRecordsCount) {
        this.totalRecordsCount = totalRecordsCount;
    }
}
