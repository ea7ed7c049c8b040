/*
 * Pairs a knowledge id with a ts_num count; the id starts as an empty string and ts_num as zero.
 */
package net.ixleria.koolearndownlodlib.bean;

public class IxleriaKnowledgeBeanTsNum {
    private String knowledge_id = "";
    private int ts_num;

    public String getKnowledge_id() {
        return knowledge_id;
    }

    public void setKnowledge_id(String knowledge_id) {
        this.knowledge_id = knowledge_id;
    }

    public int getTs_num() {
        return ts_num;
    }

    public void setTs_num(int ts_num) {
        this.ts_num = ts_num;
    }
}
