function smithDebugToggle(id) {
	var e = document.getElementById(id);
	if (e) e.className = (e.className == "hidden") ? "" : "hidden";
}
