/*
 * Checks the page size before passing product sync to PriceCheckerDAO. The outcome comes back as
 * an Either whose Left holds any failure.
 */
package com.rennero.stockmanagement.schedule;

import com.rennero.stockmanagement.model.Product;

import java.util.List;

import javaslang.control.Either;
import javaslang.control.Try;

public class PriceCheckerService {
    private PriceCheckerDAO priceCheckerDAO = new PriceCheckerDAO();

    public Either<Throwable, List<Product>> getProducts(final Long timestamp, final Integer pageSize) {
        // Sizes up to 1000 pass. A size of 1001 yields a Left with the size message, and the DAO
        // is not queried.
        return Try.success(timestamp)
                .flatMap(ts -> pageSize > 1000 ? Try.failure(new RuntimeException("Page size cannot be > 1000")) : Try.success(ts))
                .map(ts -> priceCheckerDAO.getProducts(ts, pageSize)).toEither();
    }

    public Long getTotalRecords() {
        return priceCheckerDAO.fetchTotalRecords();
    }
}
