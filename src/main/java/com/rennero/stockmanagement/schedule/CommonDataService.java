/*
 * Wraps each DAO call in a javaslang Try and folds the result. An exception becomes
 * ApiResponse.failure and a normal result becomes ApiResponse.success.
 */
package com.rennero.stockmanagement.schedule;

import com.rennero.stockmanagement.model.ApiResponse;
import com.rennero.stockmanagement.model.Category;
import com.rennero.stockmanagement.model.PODetails;
import com.google.common.collect.ImmutableMap;

import java.util.List;

import javaslang.control.Try;

public class CommonDataService {

    CommonDAO commonDAO = new CommonDAO();

    public ApiResponse getMainCategories(final Long departmentCode) {
        // Try.map also catches exceptions thrown by the mapper, so DAO failures reach the failure
        // branch just as with Try.of.
        return Try.success(departmentCode)
                .map(commonDAO::getMainCategories)
                .toEither().fold(ApiResponse::failure, ApiResponse::success);
    }

    public ApiResponse getSubCategories(final String mainCategoryCode, final Long assigneeId) {
        return Try.of(() -> commonDAO.getSubCategories(mainCategoryCode, assigneeId))
                .toEither().fold(ApiResponse::failure, ApiResponse::success);
    }

    public ApiResponse setSubCategories(final List<Category> categories) {
        // The list is returned only so the lambda yields a value. On success the reply carries a
        // fixed message instead of the data.
        return Try.of(() -> {
            commonDAO.setSubCategories(categories);
            return categories;
        }).toEither().fold(ApiResponse::failure,
                __ -> ApiResponse.success(ImmutableMap.of("message", "Successfully Updated")));
    }

    public ApiResponse raisePO(final PODetails poDetails) {
        return Try.of(() -> commonDAO.saveRaisedPO(poDetails))
                .toEither().fold(ApiResponse::failure, ApiResponse::success);
    }
}
