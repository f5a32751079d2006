/*
 * Loads one page of products for a timestamp and page size, then fills in EAN codes and variants
 * from two more queries keyed by that page's item codes. Each follow-up result is grouped by item
 * code in memory and written into the product objects in place. Products that end with no variant
 * are dropped from the returned list.
 */
package com.rennero.stockmanagement.schedule;

import com.rennero.stockmanagement.db.DBHelper;
import com.rennero.stockmanagement.db.DBQueries;
import com.rennero.stockmanagement.db.RowMappers;
import com.rennero.stockmanagement.model.EanCode;
import com.rennero.stockmanagement.model.Product;
import com.rennero.stockmanagement.model.Variant;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javaslang.control.Try;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;

public class PriceCheckerDAO {
    private static final Logger logger = Logger.getLogger(PriceCheckerDAO.class.getName());

    private final NamedParameterJdbcTemplate namedParameterJdbcTemplate = Try.of(DBHelper::ds).map(NamedParameterJdbcTemplate::new).get();

    public List<Product> getProducts(final Long timeStamp, final Integer pageSize) {
        final List<Product> products = namedParameterJdbcTemplate.query(DBQueries.forId("api.price_checker_item_sync_query")
                , ImmutableMap.of("timestamp", timeStamp, "pageSize", pageSize)
                , RowMappers::mapToProduct);
        // The set removes duplicate codes before it is bound as itemCodes in both follow-up
        // queries, and those queries are skipped for an empty page.
        final Set<Long> itemCodes = products.stream().filter(Objects::nonNull).map(Product::getItemCode).collect(Collectors.toSet());
        if (!products.isEmpty()) {
            populateEanCodes(products, itemCodes);
            populateVariants(products, itemCodes);
        }
        // When the page is non-empty, populateVariants gives every product a list, so getVariants
        // is not null here. A product whose list stays empty is left out of the result.
        return products.stream().filter(p -> !p.getVariants().isEmpty()).collect(Collectors.toList());
    }

    private List<Product> populateVariants(final List<Product> products, final Set<Long> itemCodes) {
        final List<Variant> variants = namedParameterJdbcTemplate.query(DBQueries.forId("api.price_checker_item_batch_detail_query")
                , ImmutableMap.of("itemCodes", itemCodes)
                , RowMappers::mapToVariant);
        // Variants whose item code matches no product are never read, and a product with no match
        // gets a fresh empty list rather than null.
        final Map<Long, List<Variant>> itemCodeToVariants = variants.stream().collect(Collectors.groupingBy(Variant::getItemCode));

        products.forEach(product -> {
            final List<Variant> productVariants = itemCodeToVariants.get(product.getItemCode());
            final List<Variant> variantList = productVariants == null ? new ArrayList<>() : productVariants;
            product.setVariants(variantList);
        });
        return products;
    }


    private List<Product> populateEanCodes(final List<Product> products, final Set<Long> itemCodes) {
        final List<EanCode> eanCodeList = namedParameterJdbcTemplate.query(DBQueries.forId("api.price_checker_eancode_query")
                , ImmutableMap.of("itemCodes", itemCodes)
                , RowMappers::mapToEanCode);
        final Map<Long, List<EanCode>> itemEancodes = eanCodeList.stream().collect(Collectors.groupingBy(EanCode::getItemCode));

        products.forEach(product -> {
            final List<EanCode> eanCodes = itemEancodes.get(product.getItemCode());
            // Only the code strings are kept, in row order, with duplicates included.
            final List<String> productEanCodes = eanCodes == null ? new ArrayList<>() : eanCodes.stream().map(EanCode::getEanCode).collect(Collectors.toList());
            product.setEanCodes(productEanCodes);
        });

        return products;
    }

    public Long fetchTotalRecords() {
        // The count takes no parameters, so it does not depend on the timestamp or page size
        // passed to getProducts.
        return namedParameterJdbcTemplate.queryForObject(DBQueries.forId("api.price_checker_total_item_records_list"), ImmutableMap.of(), Long.class);
    }
}
