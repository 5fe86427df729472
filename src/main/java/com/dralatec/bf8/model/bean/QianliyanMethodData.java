/*
 * Groups four qianliyanMethodEntity sections: contact links, mode introduction, rules and
 * recruiting. Each setter stores the given reference and each getter returns that same reference,
 * with no copying or null checks.
 */
package com.dralatec.bf8.model.bean;

public class QianliyanMethodData {

    /**
     * Every section stays null until its setter runs, so code reading one section must handle it
     * being absent.
     */
    private qianliyanMethodEntity myLinks;//联系我们

    private qianliyanMethodEntity bf8_method;//模式介绍

    private qianliyanMethodEntity bf8_rule;//规则说明

    private qianliyanMethodEntity bf8_recruit;//招募

    public void setMyLinks(qianliyanMethodEntity myLinks) {
        this.myLinks = myLinks;
    }

    public void setBf8_recruit(qianliyanMethodEntity bf8_recruit) {
        this.bf8_recruit = bf8_recruit;
    }

    public void setBf8_rule(qianliyanMethodEntity bf8_rule) {
        this.bf8_rule = bf8_rule;
    }

    public void setBf8_method(qianliyanMethodEntity bf8_method) {
        this.bf8_method = bf8_method;
    }

    public qianliyanMethodEntity getMyLinks() {
        return myLinks;
    }

    public qianliyanMethodEntity getBf8_recruit() {
        return bf8_recruit;
    }

    public qianliyanMethodEntity getBf8_rule() {
        return bf8_rule;
    }

    public qianliyanMethodEntity getBf8_method() {
        return bf8_method;
    }
}
