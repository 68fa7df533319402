package app.dao;

import app.model.DistanceModel;

import java.util.List;

public interface DistanceDao {

    /**
     * Unlike getNotUploadedBatch, this has no row limit, so it returns every matching row.
     */
    DistanceModel[] getNotUploaded();

    // Returns at most 100 rows that are not uploaded yet.
    DistanceModel[] getNotUploadedBatch();

    /**
     * Rows with a zero latitude or longitude are left out of the result.
     */
    List<DistanceModel> getAllSortedByTime();

    void deleteAll();

    void insert(DistanceModel... model);

    void update(DistanceModel[] models);
}
