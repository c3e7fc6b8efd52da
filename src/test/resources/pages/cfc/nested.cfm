<cf_outer><cf_inner v="a"/><cf_inner v="b"/></cf_outer>
