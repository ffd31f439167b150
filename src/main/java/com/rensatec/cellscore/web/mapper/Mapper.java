package com.rensatec.cellscore.web.mapper;

/**
 * Maps a model read from JSON to the data the app uses, and back.
 */
public interface Mapper<M, D> {
    D modelToData(M model);

    M dataToModel(D data);
}
