<cfscript>function bad(x) {
  return x & nosuch;
}</cfscript>
