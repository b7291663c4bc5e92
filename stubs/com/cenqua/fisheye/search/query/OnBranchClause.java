// Stand-in for the FishEye host: the change set is on the branch. The plugin passes false for the three flags,
// and this stand-in knows no other case.
package com.cenqua.fisheye.search.query;

public class OnBranchClause implements Clause {
    private final String branch;

    public OnBranchClause(String branch, boolean flag1, boolean flag2, boolean flag3) {
        this.branch = branch;
    }

    @Override
    public String queryText() {
        return "on branch " + Clause.quote(branch);
    }
}
