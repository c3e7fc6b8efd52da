Out of memory: try later.
