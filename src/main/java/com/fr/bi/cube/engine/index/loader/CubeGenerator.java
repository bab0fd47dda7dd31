/*
 * Task that builds one part of a cube and frees what it holds.
 */
package com.fr.bi.cube.engine.index.loader;

/**
 * 生成一部分Cube（一张表、一条关联）的任务。
 */
public interface CubeGenerator {

    void generateCube();

    void release();
}
