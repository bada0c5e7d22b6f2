/*
 * LiteOrm entity mapped to a table named step, with an auto-increment id and two string columns,
 * step and today. toString prints all three fields.
 */
package com.dalvoza.itbgp.step.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * @desc: 方便快捷式的计步数据
 */

@Table("step")
public class StepData {

    /**
     * AUTO_INCREMENT leaves id assignment to the database on insert.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    private int id;

    /**
     * The step count is stored as text, not as a number.
     */
    @Column("step")
    private String step;

    @Column("today")
    private String today;

    public int getId() {
        return id;
    }

    public String getStep() {
        return step;
    }

    public String getToday() {
        return today;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setStep(String step) {
        this.step = step;
    }

    public void setToday(String today) {
        this.today = today;
    }

    @Override
    public String toString() {
        return "StepData{" +
                "id=" + id +
                ", today='" + today + '\'' +
                ", step='" + step + '\'' +
                '}';
    }
}
